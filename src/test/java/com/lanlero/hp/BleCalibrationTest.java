/*
 * Drives the provider calibration menu and its three screens (device activation, dynamic
 * calibration and static calibration) under Robolectric, with TracPatchStandIn answering commands
 * and a Store behind TestBackend. setUp signs in as a provider. Each test then builds one screen,
 * advances the patch's time with runFor, and compares the commands the patch recorded and the
 * dialog texts shown. replyWith sets the patch's answer code for a command so each error path can
 * be reached. Tests that change a patient use BlePatchAssignmentTest.keep and restore the record
 * in finally, and every read of the Store happens inside synchronized (store).
 */
package com.lanlero.hp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlero.core.ConsensusApplication;
import com.lanlero.features.commonfeatures.configuredevices.ConfigureDeviceActivity;
import com.lanlero.features.commonfeatures.dynamiccalibration.DynamicCalibrationActivity;
import com.lanlero.features.commonfeatures.staticcalibration.StaticCalibrationActivity;
import com.lanlero.features.healthprovider.calibration.CalibrationActivity;
import com.lanlero.models.qosalerts.QosSensorsModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.ble.scan.UserSession;
import patch.TracPatchStandIn;
import stubserver.Store;

/** The calibration menu and its three screens with the patch stand-in and the stub server. */
@RunWith(RobolectricTestRunner.class)
public class BleCalibrationTest {
    /**
     * Dialog text expected for the 09 answer to activation and for the 0A answers in both
     * calibrations.
     */
    private static final String FAULT = "Invalid argument. Please contact tech support.";
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The signed-in user's session, on which tests set the patient and the patch names before
     * building a screen.
     */
    private UserSession session;
    private Store store;

    @Before
    public void setUp() {
        store = TestBackend.signInAsProvider();
        session = ConsensusApplication.getInstance().getUserSecurePreferences();
    }

    /** The message of the dialog on top, which is then closed. */
    private static String message() {
        // Dismissing the dialog after reading it means the next call waits for a new dialog. The
        // refusal loops rely on this, so that each row reads its own message.
        String text = LoginActivityTest.awaitDialogMessage();
        ShadowDialog.getLatestDialog().dismiss();
        return text;
    }

    private static void click(android.app.Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /**
     * Writes each character as two uppercase hex digits, so "1F" becomes "3146". The activation
     * test compares the patch's recorded command with the hex form of that text.
     */
    private static String ascii(String text) {
        StringBuilder hex = new StringBuilder();
        for (char c : text.toCharArray()) {
            hex.append(String.format("%02X", (int) c));
        }
        return hex.toString();
    }

    @Test
    public void menuOpensTheThreeScreens() {
        CalibrationActivity menu = Robolectric.buildActivity(CalibrationActivity.class).setup().get();
        int[] items = {R.id.itemConfigureDevice, R.id.itemDynamicCalibration, R.id.itemStaticCalibration};
        Class<?>[] screens = {ConfigureDeviceActivity.class, DynamicCalibrationActivity.class, StaticCalibrationActivity.class};
        // getNextStartedActivity removes the intent it returns, so each pass sees only the
        // activity started by its own click.
        for (int i = 0; i < items.length; i++) {
            click(menu, items[i]);
            assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void activationPicksDateAndPlacementConnectsFirstAndIsSaved() {
        // Activation writes the activation date, placement and side of patient 102 to the store,
        // and restore puts the old values back for the other tests.
        Runnable restore = BlePatchAssignmentTest.keep(store, 102);
        try {
            session.setPatientId(102);
            session.setTrackpatchOne(BleServiceTest.FEMUR);
            session.setTrackpatchTwo(BleServiceTest.TIBIA);
            ConfigureDeviceActivity screen = Robolectric.buildActivity(ConfigureDeviceActivity.class).setup().get();
            TextView surgery = screen.findViewById(R.id.surgeryDate);
            // The surgery date arrives after the screen is built, so the test waits until the
            // field is filled before comparing.
            TestBackend.await(() -> surgery.length() > 0);
            SimpleDateFormat display = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
            synchronized (store) {
                // Formats the stored surgery date with the same dd MMM yyyy pattern and English
                // locale that the screen shows.
                assertEquals(store.patient(102).surgery.format(java.time.format.DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH)),
                        surgery.getText().toString());
            }
            assertEquals(View.VISIBLE, screen.findViewById(R.id.calendarIcn).getVisibility());
            assertEquals(View.VISIBLE, screen.findViewById(R.id.placementLateral).getVisibility());

            click(screen, R.id.itemActivationDate);
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // The picker may not allow a date later than now.
            assertTrue(picker.getDatePicker().getMaxDate() <= System.currentTimeMillis());
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TextView activation = screen.findViewById(R.id.activationDate);
            TestBackend.await(() -> activation.length() > 0);
            assertEquals(display.format(new Date()), activation.getText().toString());
            click(screen, R.id.itemMedialPlacement);
            // Changing to medial placement asks for confirmation first; placementMedial becomes
            // visible only after Yes.
            assertEquals(screen.getString(R.string.change_tp_placement_warning_message), LoginActivityTest.awaitDialogMessage());
            ShadowDialog.getLatestDialog().findViewById(com.afollestad.materialdialogs.R.id.md_button_positive).performClick();
            assertEquals(View.VISIBLE, screen.findViewById(R.id.placementMedial).getVisibility());

            // The patch comes into range only now: the service scans and connects, then sends the command.
            TracPatchStandIn patch = TracPatchStandIn.attach();
            click(screen, R.id.btnActivate);
            // Five seconds of patch time covers the scan, the connection and the single command
            // checked next.
            patch.runFor(5000);
            assertEquals(List.of(ascii("1001604E3D2C1B0A01")), patch.commands());
            assertEquals("TracPatch activated successfully.", LoginActivityTest.awaitDialogMessage());
            synchronized (store) {
                // After success the store holds today as the activation date, with placement and
                // side both 1 for this medial choice.
                assertEquals(java.time.LocalDate.now(), store.patient(102).activation);
                assertEquals(1, store.patient(102).placement);
                assertEquals(1, store.patient(102).side);
            }
            // OK on the success dialog finishes the screen. In the server-refusal case below, the
            // same button leaves it open.
            ShadowDialog.getLatestDialog().findViewById(com.afollestad.materialdialogs.R.id.md_button_positive).performClick();
            assertTrue(screen.isFinishing());
        } finally {
            restore.run();
        }
    }

    @Test
    public void activationShowsThePatchsErrorOrAsksForItsFaults() {
        session.setPatientId(101);
        TracPatchStandIn patch = BleServiceTest.patchesInRange(session);
        ConfigureDeviceActivity screen = Robolectric.buildActivity(ConfigureDeviceActivity.class).setup().get();
        TestBackend.await(() -> ((TextView) screen.findViewById(R.id.activationDate)).length() > 0);
        // Gives the connection one second before the first press, as dynamicScreen and
        // staticScreen also do.
        patch.runFor(1000);

        // Code 05 to command 10 shows err_tp_busy. Code 09 makes the app send 1C before showing
        // FAULT, and 1C is the third command after the two activation attempts.
        patch.replyWith("10", "05");
        click(screen, R.id.btnActivate);
        patch.runFor(500);
        assertEquals(screen.getString(R.string.err_tp_busy), message());
        patch.replyWith("10", "09");
        click(screen, R.id.btnActivate);
        patch.runFor(500);
        assertEquals(FAULT, message());
        assertEquals("1C", patch.commands().get(2));
        // The patch accepts but the server refuses: its message shows and OK leaves the screen open.
        Runnable restore = BlePatchAssignmentTest.keep(store, 101);
        try {
            synchronized (store) {
                // Clearing the femur name in the store makes the server refuse activation even
                // though the patch answers 00.
                store.patient(101).femur = null;
            }
            patch.replyWith("10", "00");
            click(screen, R.id.btnActivate);
            patch.runFor(500);
            assertEquals("No TracPatch is assigned to this patient.", LoginActivityTest.awaitDialogMessage());
            ShadowDialog.getLatestDialog().findViewById(com.afollestad.materialdialogs.R.id.md_button_positive).performClick();
            assertFalse(screen.isFinishing());
        } finally {
            restore.run();
        }
    }

    /**
     * Builds the screen, gives the patch one second to connect and asserts the connection, so
     * every dynamic test starts connected.
     */
    private DynamicCalibrationActivity dynamicScreen(TracPatchStandIn patch) {
        DynamicCalibrationActivity screen = Robolectric.buildActivity(DynamicCalibrationActivity.class).setup().get();
        patch.runFor(1000);
        assertTrue(patch.isConnected());
        return screen;
    }

    @Test
    public void dynamicCalibrationRunsItsTwoPhasesToCompletion() {
        TracPatchStandIn patch = BleServiceTest.patchesInRange(session);
        session.setCalibrationFlag(false);
        DynamicCalibrationActivity screen = dynamicScreen(patch);
        click(screen, R.id.btnStartStop);
        patch.runFor(500);
        assertTrue(screen.getDialog().isShowing());
        int progress = ((android.widget.ProgressBar) screen.getDialog().findViewById(R.id.progressCalibration)).getProgress();
        assertTrue(progress > 0);
        // The percentage label must show the same number as the progress bar.
        assertEquals(progress + "%", ((TextView) screen.getDialog().findViewById(R.id.tvCalibration)).getText().toString());
        assertTrue(session.isCalibrationFlag());

        // After 0.8 s more, the dialog moves to the second-phase message, and after another second
        // the completion dialog and the step 4 image appear.
        patch.runFor(800);
        assertEquals(screen.getString(R.string.loading_2Phase_dyanamic),
                ((TextView) screen.getDialog().findViewById(R.id.dialogMessage)).getText().toString());
        patch.runFor(1000);
        assertEquals(screen.getString(R.string.dynamic_calibration_complete), LoginActivityTest.awaitDialogMessage());
        assertEquals(R.mipmap.dynamic_cal_step4,
                shadowOf(((ImageView) screen.findViewById(R.id.imgCalibrationSteps)).getDrawable()).getCreatedFromResId());
        // A full run sends exactly 0B01 then 1F.
        assertEquals(List.of("0B01", "1F"), patch.commands());
    }

    @Test
    public void cancellingTheDynamicCalibrationStopsThePatch() {
        TracPatchStandIn patch = BleServiceTest.patchesInRange(session);
        DynamicCalibrationActivity screen = dynamicScreen(patch);
        click(screen, R.id.btnStartStop);
        patch.runFor(500);
        TextView exercise = screen.findViewById(R.id.tvDynamicExercise);
        assertEquals(screen.getColor(R.color.green_500), exercise.getCurrentTextColor());
        // The dialog's cancel button makes the app send 0E, closes the dialog and turns the
        // exercise text from green back to grey.
        screen.getDialog().findViewById(R.id.cancelCalibrationButton).performClick();
        patch.runFor(3000);
        assertFalse(screen.getDialog().isShowing());
        assertEquals(screen.getColor(R.color.warmGrey), exercise.getCurrentTextColor());
        assertEquals(List.of("0B01", "1F", "0E"), patch.commands());
    }

    @Test
    public void dynamicCalibrationReportsEachRefusal() {
        TracPatchStandIn patch = BleServiceTest.patchesInRange(session);
        DynamicCalibrationActivity screen = dynamicScreen(patch);
        // A femur gyrometer value of 1 blocks the start with a warning before any command is sent.
        // resetAlerts clears it so the later starts get through.
        QosSensorsModel.Companion.getInstance().setFemurGyrometer(1);
        click(screen, R.id.btnStartStop);
        assertEquals(screen.getString(R.string.qos_white_gyro_val, 1), message());
        QosSensorsModel.Companion.getInstance().resetAlerts();

        // Each row gives the command, the patch's answer code and the expected message. The third
        // row refuses 32, which comes after 1F has been accepted.
        String[][] cases = {{"1F", "01", screen.getString(R.string.err_another_calibration_in_progress)},
                {"1F", "0A", FAULT}, {"32", "01", screen.getString(R.string.cancel_calibration_timeout)}};
        for (String[] refusal : cases) {
            // Setting 1F back to 00 before the row's own reply keeps the 0A from the second row
            // from stopping the third row at 1F.
            patch.replyWith("1F", "00").replyWith(refusal[0], refusal[1]);
            click(screen, R.id.btnStartStop);
            patch.runFor(1500);
            assertEquals(refusal[2], message());
        }

        // 32 is accepted again so the run starts, and 0E answered with 01 makes cancelling show
        // the failed-to-stop message.
        patch.replyWith("32", "00").replyWith("0E", "01");
        click(screen, R.id.btnStartStop);
        patch.runFor(300);
        screen.getDialog().findViewById(R.id.cancelCalibrationButton).performClick();
        patch.runFor(300);
        assertEquals(screen.getString(R.string.failed_to_stop_dynamic_calibration), message());

        // Without the tibia the connection check asks every second, then gives up after 30 s.
        patch.tibiaPresent(false);
        // Counting from here isolates the connection-check commands. 31 s of patch time passes the
        // 30 s limit, and one check per second gives 30.
        int before = patch.commands().size();
        click(screen, R.id.btnStartStop);
        patch.runFor(31_000);
        assertEquals(screen.getString(R.string.peripheral_not_connected_message), message());
        assertEquals(30, patch.commands().size() - before);
    }

    private StaticCalibrationActivity staticScreen(TracPatchStandIn patch) {
        // The accelerometer must be registered before the screen is built, because the screen
        // listens to it during the femur step.
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        StaticCalibrationActivity screen = Robolectric.buildActivity(StaticCalibrationActivity.class).setup().get();
        patch.runFor(1000);
        assertTrue(patch.isConnected());
        return screen;
    }

    @Test
    public void staticCalibrationSetsFemurThenTibiaWhileThePhoneStreamsItsAccelerometer() {
        TracPatchStandIn patch = BleServiceTest.patchesInRange(session);
        StaticCalibrationActivity screen = staticScreen(patch);
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        TextView step = screen.findViewById(R.id.staticCalibrationMessageText);

        click(screen, R.id.btnStartStop);
        patch.runFor(100);
        // One sample with about 9.806 on the z axis, delivered to the screen's listener while the
        // femur step runs.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{0f, 0f, 9.806f}).setTimestamp(1).build());
        patch.runFor(1100);
        // Once the femur step ends, the screen shows step two, has passed exactly one sample to
        // the patch, and has unregistered its sensor listener.
        assertEquals(screen.getString(R.string.lable_static_step_two), step.getText().toString());
        assertEquals(1, patch.accelerometerSamples());
        assertTrue(sensors.getListeners().isEmpty());

        click(screen, R.id.btnStartStop);
        patch.runFor(1200);
        assertEquals(screen.getString(R.string.static_calibration_complete), step.getText().toString());
        assertEquals(screen.getString(R.string.static_calibration_complete), LoginActivityTest.awaitDialogMessage());
        // The femur step sends 1B and the tibia step sends 1D.
        assertEquals(List.of("1B", "1D"), patch.commands());
    }

    @Test
    public void staticCalibrationReportsEachRefusal() {
        TracPatchStandIn patch = BleServiceTest.patchesInRange(session);
        StaticCalibrationActivity screen = staticScreen(patch);
        TextView step = screen.findViewById(R.id.staticCalibrationMessageText);
        // Refusals of 1B, and of 30 after 1B is accepted. Every row leaves the screen on step one.
        String[][] femurCases = {{"1B", "03", screen.getString(R.string.err_TP_containts_invalid)},
                {"1B", "0A", FAULT}, {"30", "01", screen.getString(R.string.err_set_femur)}};
        for (String[] refusal : femurCases) {
            patch.replyWith("1B", "00").replyWith(refusal[0], refusal[1]);
            click(screen, R.id.btnStartStop);
            patch.runFor(1200);
            assertEquals(refusal[2], message());
            assertEquals(screen.getString(R.string.lable_static_step_one), step.getText().toString());
        }
        // 1B still answers 00 from the last row, and 30 is accepted now, so the first press
        // completes the femur step. 31 answered with 07 then fails the tibia press with life
        // expired, and the screen stays on step two.
        patch.replyWith("30", "00").replyWith("31", "07");
        click(screen, R.id.btnStartStop);
        patch.runFor(1200);
        click(screen, R.id.btnStartStop);
        patch.runFor(1200);
        assertEquals(screen.getString(R.string.err_tp_life_expired), message());
        assertEquals(screen.getString(R.string.lable_static_step_two), step.getText().toString());
        // A refused tibia start shows step one, and the next start sets the femur again.
        patch.replyWith("1D", "03");
        click(screen, R.id.btnStartStop);
        patch.runFor(1200);
        assertEquals(screen.getString(R.string.err_TP_containts_invalid), message());
        assertEquals(screen.getString(R.string.lable_static_step_one), step.getText().toString());
        click(screen, R.id.btnStartStop);
        patch.runFor(1200);
        assertEquals("1B", patch.commands().get(patch.commands().size() - 1));
    }
}
