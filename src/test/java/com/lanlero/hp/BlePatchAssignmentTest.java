/*
 * Tests the patch-assignment dialog that the calibrate button opens on a patient's detail screen,
 * with a name filled in three ways. Typed names are checked for length, saved to the store and the
 * session, and then lead to CalibrationActivity. A BLE scan list offers only femur patches for the
 * femur field. The barcode screen returns a scanned name through an activity result. keep
 * snapshots a patient's patch fields and returns a Runnable that restores them; BleCalibrationTest
 * uses it too.
 */
package com.lanlero.hp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import app.ble.scan.UserSession;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.list.DialogSingleChoiceExtKt;
import com.lanlero.core.ConsensusApplication;
import com.lanlero.features.barcodescanner.BarCodeScannerActivity;
import com.lanlero.features.healthprovider.calibration.CalibrationActivity;
import com.lanlero.features.healthprovider.patientdetail.PatientDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import info.androidhive.barcode.BarcodeReader;
import patch.TracPatchStandIn;
import stubserver.Store;

/** Assigning a patch pair on the patient detail screen: typed, picked from a BLE scan, or read by the barcode screen. */
@RunWith(RobolectricTestRunner.class)
public class BlePatchAssignmentTest {
    /**
     * Reuses BleServiceTest's names so every BLE test works with the same pair.
     */
    private static final String FEMUR = BleServiceTest.FEMUR;
    private static final String TIBIA = BleServiceTest.TIBIA;
    private Store store;

    @Before
    public void setUp() {
        store = TestBackend.signInAsProvider();
    }

    /** The patient's patch and calibration fields as they are now; run() puts them back. */
    static Runnable keep(Store store, int patientId) {
        // Reads the fields under the store's lock. The returned Runnable takes the lock again
        // because it runs later, in a finally block, and it also writes back null values, such as
        // an activation date that was unset.
        synchronized (store) {
            Store.Patient p = store.patient(patientId);
            String femur = p.femur, tibia = p.tibia;
            java.time.LocalDate associated = p.associated, expiration = p.expiration, activation = p.activation;
            java.time.LocalDateTime activatedAt = p.activatedAt;
            int placement = p.placement, side = p.side;
            return () -> {
                synchronized (store) {
                    p.femur = femur;
                    p.tibia = tibia;
                    p.associated = associated;
                    p.expiration = expiration;
                    p.activation = activation;
                    p.activatedAt = activatedAt;
                    p.placement = placement;
                    p.side = side;
                }
            };
        }
    }

    /** Opens the patient from the Patients tab row, as the dashboard does, and waits for the details. */
    static PatientDetailActivity openPatient(String name) {
        return PatientDetailActivityTest.open(PatientDetailActivityTest.patientRow(name));
    }

    private static Dialog assignmentDialog(PatientDetailActivity detail) {
        // The calibrate button opens the assignment dialog, which is then the latest dialog.
        detail.findViewById(R.id.btn_calibrate).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void typedNamesAreCheckedSavedAndLeadToCalibration() {
        Runnable restore = keep(store, 102);
        try {
            PatientDetailActivity detail = openPatient("Maria Lopez");
            Dialog assign = assignmentDialog(detail);
            EditText femur = assign.findViewById(R.id.etFemurName);
            EditText tibia = assign.findViewById(R.id.etTibiaName);
            // The fields start filled with the names stored for the patient.
            assertEquals("TPF_5C10", femur.getText().toString());
            assertEquals("TPT_5C11", tibia.getText().toString());

            // The stored names are too short for the 16-character rule: nothing is sent.
            assign.findViewById(R.id.dialogTPSubmit).performClick();
            // Only the femur field is flagged, although the stored tibia name is just as short.
            assertEquals(detail.getString(R.string.invalid_femur_name_message), femur.getError().toString());
            assertNull(tibia.getError());

            femur.setText(FEMUR);
            tibia.setText(TIBIA);
            assign.findViewById(R.id.dialogTPSubmit).performClick();
            // The confirmation appears once both names have been saved, and the store and the
            // session are checked for them next.
            assertEquals(detail.getString(R.string.confire_tp_confirmation), LoginActivityTest.awaitDialogMessage());
            synchronized (store) {
                assertEquals(FEMUR, store.patient(102).femur);
                assertEquals(TIBIA, store.patient(102).tibia);
            }
            // The service scans for the stored names: they are now the assigned patches.
            UserSession session = ConsensusApplication.getInstance().getUserSecurePreferences();
            assertEquals(FEMUR, session.getTrackpatchOne());
            assertEquals(TIBIA, session.getTrackpatchTwo());
            // Yes on the confirmation starts CalibrationActivity.
            ShadowDialog.getLatestDialog().findViewById(com.afollestad.materialdialogs.R.id.md_button_positive).performClick();
            assertEquals(CalibrationActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        } finally {
            restore.run();
        }
    }

    @Test
    public void scanListOffersOnlyFemurPatchesForTheFemurField() {
        PatientDetailActivity detail = openPatient("Maria Lopez");
        // Both patches are in range before the scan starts.
        TracPatchStandIn patch = TracPatchStandIn.install(FEMUR, TIBIA);
        Dialog assign = assignmentDialog(detail);
        assign.findViewById(R.id.imgFemurBLEScan).performClick();
        // Advances the patch's time 10.5 s, which is enough for the scan to end and the picker to
        // open.
        patch.runFor(10_500);

        MaterialDialog picker = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(detail.getString(R.string.select_tp), text(picker, com.afollestad.materialdialogs.R.id.md_text_title));
        // Both patches are in range, but the list has one entry: the tibia patch is left out.
        assertEquals(1, com.afollestad.materialdialogs.list.DialogListExtKt.getListAdapter(picker).getItemCount());
        DialogSingleChoiceExtKt.checkItem(picker, 0);
        picker.findViewById(com.afollestad.materialdialogs.R.id.md_button_positive).performClick();
        assertEquals(FEMUR, text(assign, R.id.etFemurName));
    }

    @Test
    public void barcodeScreenHandsBackTheScannedName() {
        PatientDetailActivity detail = openPatient("Maria Lopez");
        Dialog assign = assignmentDialog(detail);
        assign.findViewById(R.id.imgTibiaQRScan).performClick();
        // The request intent is kept so the scanner's result can be handed back with the same
        // intent.
        Intent scan = shadowOf(detail).getNextStartedActivityForResult().intent;

        // The camera permission is granted before the scanner screen is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        BarCodeScannerActivity scanner = Robolectric.buildActivity(BarCodeScannerActivity.class, scan).setup().get();
        ((BarcodeReader) scanner.getSupportFragmentManager().findFragmentById(R.id.barcode_scanner)).scan(TIBIA);
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        // Hands the scanner's result code and intent to the detail screen, which then fills the
        // tibia field.
        shadowOf(detail).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals(TIBIA, text(assign, R.id.etTibiaName));
    }
}
