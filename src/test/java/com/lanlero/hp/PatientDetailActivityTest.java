/*
 * Tests the patient detail screen against the seeded store after signing in as a provider. It
 * covers the seeded figures and links, the BLE service and QoS badge, the message and note
 * dialogs, the steps alert and refusals from the server. patientRow reaches the screen as a user
 * would, by opening the dashboard's Patients tab and clicking a named row. open waits until the
 * flexion value is filled, which marks the arrival of the details answer. Tests that change store
 * records do it inside synchronized(store) and restore the seeded values in finally, since later
 * tests read the same store.
 */
package com.lanlero.hp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lanlero.bleservice.blewrapper.qosalertswrapper.QosAlertsReceiver;
import com.lanlero.core.ConsensusApplication;
import com.lanlero.features.commonfeatures.heelslideexercise.HeelSlideActivity;
import com.lanlero.features.commonfeatures.kneetochest.KneeToChestActivity;
import com.lanlero.features.commonfeatures.sittingliftexercise.SittingLiftActivity;
import com.lanlero.features.commonfeatures.sittostandexercise.SitToStandActivity;
import com.lanlero.features.healthprovider.dashboard.ProviderDashboardActivity;
import com.lanlero.features.healthprovider.graphs.exercisegraph.ExerciseGraphActivity;
import com.lanlero.features.healthprovider.graphs.romgraph.ROMActivity;
import com.lanlero.features.healthprovider.graphs.steps.StepsGraphActivity;
import com.lanlero.features.healthprovider.patientdetail.PatientDetailActivity;
import com.lanlero.features.login.LoginActivity;
import com.lanlero.models.qosalerts.QosSensorsModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.ble.scan.UserSession;
import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class PatientDetailActivityTest {
    /**
     * Extra key of the service intents; its value says whether the BLE service should start or
     * stop foreground work.
     */
    private static final String BLE_ACTION = "com.lanlero.action.BLE_ACTION_KEY";
    private UserSession session;
    private Store store;

    @Before
    public void setUp() {
        // Signs in as the seeded provider and returns the store the backend answers from.
        store = TestBackend.signInAsProvider();
        session = ConsensusApplication.getInstance().getUserSecurePreferences();
    }

    /** Clicks the patient's row on the dashboard's Patients tab and returns the intent the row built. */
    static Intent patientRow(String name) {
        // Selecting the tab item by id switches tabs the same way a tap does.
        ProviderDashboardActivity dashboard = Robolectric.buildActivity(ProviderDashboardActivity.class).setup().get();
        ((BottomNavigationView) dashboard.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_patients);
        TestBackend.await(() -> {
            // The list may not exist until the Patients tab's view is attached, and its adapter
            // may not be set yet, hence the null checks inside the wait.
            RecyclerView list = dashboard.findViewById(R.id.patientsRecyclerView);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
        });
        RecyclerView list = dashboard.findViewById(R.id.patientsRecyclerView);
        list.measure(0, 0);
        // A 3000-pixel height gives every seeded row a view holder; a row outside the laid-out
        // area would have none.
        list.layout(0, 0, 1000, 3000);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (name.equals(((TextView) row.findViewById(R.id.patientName)).getText().toString())) {
                row.findViewById(R.id.itemPatientLayout).performClick();
            }
        }
        // The dashboard may have started other activities first, so intents are discarded until
        // the one for PatientDetailActivity is found.
        Intent next;
        do {
            next = shadowOf(dashboard).getNextStartedActivity();
        } while (!PatientDetailActivity.class.getName().equals(next.getComponent().getClassName()));
        return next;
    }

    static PatientDetailActivity open(Intent row) {
        PatientDetailActivity detail = Robolectric.buildActivity(PatientDetailActivity.class, row).setup().get();
        // The flexion text stays empty until the details answer is applied, so it serves as the
        // sign that the screen is filled.
        TestBackend.await(() -> text(detail, R.id.txtFlexionValue).length() > 0);
        return detail;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void detailPagesShowTheSeededPatient() {
        PatientDetailActivity detail = open(patientRow("John Carter"));
        // Opening the detail screen stores the patient id and both patch ids in the session.
        assertEquals(101, session.getPatientId());
        assertEquals("TPF_3A41", session.getTrackpatchOne());
        assertEquals("TPT_3A42", session.getTrackpatchTwo());
        assertEquals("John Carter", text(detail, R.id.screenTitle));
        assertEquals("98 \u00B0", text(detail, R.id.txtFlexionValue));
        assertEquals("5 \u00B0", text(detail, R.id.txtExtension));
        // Page 1: last flexion 98 against the pre-op average 104, 24 days after surgery.
        assertEquals("-6 \u00B0", text(detail, R.id.txt_rom_delta));
        ImageView triangle = detail.findViewById(R.id.image_triangle);
        // The down triangle goes with the negative delta.
        assertEquals(R.drawable.triangle_down, shadowOf(triangle.getDrawable()).getCreatedFromResId());
        // The day count is split over two text views and read back joined.
        assertEquals("24", text(detail, R.id.txt_days_post_op1) + text(detail, R.id.txt_days_post_op2));
        // Exercise bars of the last 7 days; adherence is their mean, (87 + 91 + 97 + 94) / 4 = 92.25.
        int[] bars = {R.id.pb1, R.id.pb2, R.id.pb3, R.id.pb4}, percent = {87, 91, 97, 94};
        for (int i = 0; i < 4; i++) {
            assertEquals(percent[i], ((ProgressBar) detail.findViewById(bars[i])).getProgress());
        }
        // The mean 92.25 is shown as the whole number 92.
        assertEquals("92", text(detail, R.id.txt_exc_perDay));
        assertEquals("4169", text(detail, R.id.txt_avg_steps_perday));
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.alert_steps).getVisibility());
        // Page 2: the latest pain score 3 and the latest wound photo.
        assertEquals("3", text(detail, R.id.painInNumber));
        assertEquals(detail.getString(R.string.label_leastPain), text(detail, R.id.painInWord));
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.woundPhotoError).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.labelWPDateTaken).getVisibility());
        // Links of page 1 (graphs, for this patient) and page 3 (exercise screens).
        int[] links = {R.id.layout_activity_score, R.id.cardTotalStepsDay, R.id.cardExerciseRom,
                R.id.cardSittingLift, R.id.cardHeelSlide, R.id.cardSitToStand, R.id.cardKneeToChest};
        Class<?>[] screens = {ROMActivity.class, StepsGraphActivity.class, ExerciseGraphActivity.class,
                SittingLiftActivity.class, HeelSlideActivity.class, SitToStandActivity.class, KneeToChestActivity.class};
        for (int i = 0; i < links.length; i++) {
            detail.findViewById(links[i]).performClick();
            Intent next = shadowOf(detail).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // Only the three graph screens receive the patient id 101. The exercise screens get no
            // patientId extra, so the default -1 is read.
            assertEquals(i < 3 ? 101 : -1, next.getIntExtra("patientId", -1));
        }
        assertTrue(((ImageView) detail.findViewById(R.id.kssSurveyAlert)).getDrawable() != null);
        detail.findViewById(R.id.kssSurveyAlert).performClick();
        // The survey icon only shows a toast; it opens no screen.
        assertEquals("Coming Soon", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bleServiceAndQosBadgeFollowTheScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // Clearing earlier service starts makes the next two getNextStartedService calls return
        // the ones made by this screen, in order.
        shadowOf(app).clearStartedServices();
        // The alert model is a shared singleton, so its alerts are reset before counting them.
        QosSensorsModel.Companion.getInstance().resetAlerts();
        org.robolectric.android.controller.ActivityController<PatientDetailActivity> controller =
                Robolectric.buildActivity(PatientDetailActivity.class, patientRow("Samuel Reed")).setup();
        PatientDetailActivity detail = controller.get();
        assertEquals("com.lanlero.action.startforeground", shadowOf(app).getNextStartedService().getStringExtra(BLE_ACTION));
        // The second service start carries the receiver the screen handed to the service; the test
        // keeps it to deliver an alert itself.
        QosAlertsReceiver receiver = shadowOf(app).getNextStartedService()
                .getParcelableExtra("com.lanlero.action.QOS_ALERT_KEY");
        assertEquals(View.GONE, detail.findViewById(R.id.qosAlertsContainer).getVisibility());
        // The sensor value is changed first and the receiver called afterwards, so the screen
        // reads one new alert when notified and shows the count 1.
        QosSensorsModel.Companion.getInstance().setFemurGyrometer(0);
        receiver.send(0, null);
        TestBackend.await(() -> detail.findViewById(R.id.qosAlertsContainer).getVisibility() == View.VISIBLE);
        assertEquals("1", text(detail, R.id.qosAlertsText));

        // Destroying the screen asks the service to stop foreground work and clears the patient,
        // the first patch id and the QoS alerts.
        controller.pause().stop().destroy();
        assertEquals("com.lanlero.action.stopforeground", shadowOf(app).getNextStartedService().getStringExtra(BLE_ACTION));
        assertEquals(-1, session.getPatientId());
        assertEquals("", session.getTrackpatchOne());
        assertTrue(QosSensorsModel.Companion.getInstance().getSensorAlertMessage(app).isEmpty());
    }

    @Test
    public void messageIsCheckedForTextThenSentToThePatient() {
        PatientDetailActivity detail = open(patientRow("John Carter"));
        // The count before sending makes the check independent of messages stored by earlier
        // tests.
        int before = store.messages().size();
        detail.findViewById(R.id.btn_message).performClick();
        Dialog compose = dialog();
        EditText message = compose.findViewById(R.id.messageEditText);
        // A whitespace-only message counts as empty: the field gets an error and the dialog stays
        // open with no request sent.
        message.setText("   ");
        compose.findViewById(R.id.sendTextView).performClick();
        assertEquals(detail.getString(R.string.error_empty_messagebox), message.getError().toString());
        assertTrue(compose.isShowing());

        message.setText("Please log your pain score tonight.");
        compose.findViewById(R.id.sendTextView).performClick();
        assertEquals("Message sent successfully.", LoginActivityTest.awaitDialogMessage());
        synchronized (store) {
            assertEquals(before + 1, store.messages().size());
            // The new message is appended, so it sits at index before.
            Store.Message sent = store.messages().get(before);
            assertEquals(101, sent.patientId);
            assertEquals("Please log your pain score tonight.", sent.text);
        }
    }

    @Test
    public void noteIsPrefilledSavedAndReadsBack() {
        String stored;
        synchronized (store) {
            // The stored note is read first so the dialog's prefilled text can be compared with
            // it.
            stored = store.patient(103).note.text;
        }
        PatientDetailActivity detail = open(patientRow("Samuel Reed"));
        detail.findViewById(R.id.btn_notes).performClick();
        Dialog notes = dialog();
        EditText field = notes.findViewById(R.id.notesEditText);
        assertEquals(stored, field.getText().toString());
        field.setText("  ");
        notes.findViewById(R.id.nSendTextView).performClick();
        assertEquals(detail.getString(R.string.enter_notes), field.getError().toString());

        // nanoTime makes the text unique, so a value left from an earlier run cannot pass the
        // check.
        String note = "Stairs with rail, " + System.nanoTime();
        field.setText(note);
        notes.findViewById(R.id.nSendTextView).performClick();
        assertEquals("Notes saved successfully.", LoginActivityTest.awaitDialogMessage());
        synchronized (store) {
            assertEquals(note, store.patient(103).note.text);
        }

        // A freshly opened screen shows that the saved note is loaded back from the server rather
        // than kept in the old dialog.
        PatientDetailActivity again = open(patientRow("Samuel Reed"));
        again.findViewById(R.id.btn_notes).performClick();
        assertEquals(note, ((EditText) dialog().findViewById(R.id.notesEditText)).getText().toString());
    }

    @Test
    public void firstNoteIsCreatedAndKeptOnTheScreen() {
        Store.Note seeded;
        synchronized (store) {
            seeded = store.patient(102).note;
            // With no note on the server, the dialog starts empty and saving must create the first
            // note.
            store.patient(102).note = null;
        }
        try {
            PatientDetailActivity detail = open(patientRow("Maria Lopez"));
            detail.findViewById(R.id.btn_notes).performClick();
            EditText field = dialog().findViewById(R.id.notesEditText);
            assertEquals("", field.getText().toString());
            field.setText("Starts outpatient physio on Monday.");
            dialog().findViewById(R.id.nSendTextView).performClick();
            assertEquals("Notes saved successfully.", LoginActivityTest.awaitDialogMessage());
            synchronized (store) {
                assertEquals("Starts outpatient physio on Monday.", store.patient(102).note.text);
            }
            // The dialog is dismissed so that dialog() returns the newly opened one.
            dialog().dismiss();
            detail.findViewById(R.id.btn_notes).performClick();
            assertEquals("Starts outpatient physio on Monday.",
                    ((EditText) dialog().findViewById(R.id.notesEditText)).getText().toString());
        } finally {
            synchronized (store) {
                store.patient(102).note = seeded;
            }
        }
    }

    @Test
    public void stepsAlertIsAcknowledgedOnTheServer() {
        Store.Notification first, last;
        synchronized (store) {
            first = store.patient(102).notifications.get(0);
            last = store.patient(102).notifications.get(1);
            // Both notifications are marked unacknowledged so the steps alert is visible when the
            // screen opens.
            first.notified = false;
            last.notified = false;
        }
        try {
            PatientDetailActivity detail = open(patientRow("Maria Lopez"));
            View alert = detail.findViewById(R.id.alert_steps);
            assertEquals(View.VISIBLE, alert.getVisibility());
            alert.performClick();
            // The alert hides at once on the click, before the server has answered.
            assertEquals(View.INVISIBLE, alert.getVisibility());
            // The dialog shows the value of the last notification.
            assertEquals(last.value, LoginActivityTest.awaitDialogMessage());
            dialog().findViewById(com.afollestad.materialdialogs.R.id.md_button_positive).performClick();
            TestBackend.await(() -> {
                synchronized (store) {
                    return last.notified;
                }
            });
            synchronized (store) {
                // Confirming acknowledges only the last notification; the first stays
                // unacknowledged.
                assertFalse(first.notified);
            }
        } finally {
            synchronized (store) {
                first.notified = false;
                last.notified = false;
            }
        }
    }

    @Test
    public void presenterShowsRefusalsAndReturnsToLoginOnExpiredSession() {
        // A note deleted on the server meanwhile: the refusal's message is shown.
        PatientDetailActivity detail = open(patientRow("Samuel Reed"));
        Store.Note note;
        synchronized (store) {
            note = store.patient(103).note;
            // The note is removed after the screen has loaded it, so the screen still sends an
            // edit and the server refuses it.
            store.patient(103).note = null;
        }
        try {
            detail.findViewById(R.id.btn_notes).performClick();
            ((EditText) dialog().findViewById(R.id.notesEditText)).setText("Edited elsewhere");
            dialog().findViewById(R.id.nSendTextView).performClick();
            assertEquals("Note not found.", LoginActivityTest.awaitDialogMessage());
        } finally {
            synchronized (store) {
                store.patient(103).note = note;
            }
        }

        // An expired session while sending a message: the answer leads back to login.
        dialog().dismiss();
        // An expired token replaces the valid one, so the next request gets the expired-session
        // answer.
        session.setAuthentication("expired-token");
        detail.findViewById(R.id.btn_message).performClick();
        ((EditText) dialog().findViewById(R.id.messageEditText)).setText("Hello");
        dialog().findViewById(R.id.sendTextView).performClick();
        assertEquals("Your session has expired. Please log in again.", LoginActivityTest.awaitDialogMessage());
        dialog().findViewById(com.afollestad.materialdialogs.R.id.md_button_positive).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        // Confirming the expired-session dialog clears the token as well as opening login.
        assertFalse(session.hasAuthentication());

        // An expired session while loading the details: the same way back, nothing filled in.
        TestBackend.signIn("alice.morgan@clinic.example", "Provider#2024");
        Intent row = patientRow("John Carter");
        // The token expires only after the row intent is built, so only the detail request fails.
        session.setAuthentication("expired-token");
        PatientDetailActivity expired = Robolectric.buildActivity(PatientDetailActivity.class, row).setup().get();
        assertEquals("Your session has expired. Please log in again.", LoginActivityTest.awaitDialogMessage());
        // The expired answer fills in no figures, so the flexion value stays empty.
        assertEquals("", text(expired, R.id.txtFlexionValue));
    }
}
