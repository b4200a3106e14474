/*
 * Drives the patient medication reminder screen in Robolectric against the stub server's Store,
 * and checks that each edit reaches the patient's stored medication JSON and comes back on a fresh
 * visit. Every test signs in first. Screens open through RemindersProviderTest.open, which waits
 * for the load to answer. Stored values are read, and swapped out for the failure test, only while
 * holding the store's monitor. The tests cover a full edit and save, a lone switch flip, a save
 * with nothing changed, and a failed load followed by an expired session.
 */
package com.lanlero.hp;

import static com.lanlero.hp.RemindersProviderTest.parcelled;
import static com.lanlero.hp.RemindersProviderTest.row;
import static com.lanlero.hp.RemindersProviderTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.lanlero.core.ConsensusApplication;
import com.lanlero.features.healthprovider.patientreminder.PatientMedicineActivity;
import com.lanlero.features.healthprovider.patientreminder.PatientReminderActivity;
import com.lanlero.features.login.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.ble.scan.TimePickerBottomSheet;
import stubserver.Store;

/** The medication reminder: a patient's reminder opened from the patient detail screen. */
@RunWith(RobolectricTestRunner.class)
public class RemindersMedicationTest {
    /**
     * Exact dialog text after a save; unchangedReminderIsNotSent expects the same words without
     * the final period.
     */
    private static final String SAVED = "Pain medication reminder saved successfully.";
    /**
     * Kept in a field so tests can read and replace what the stub server serves; each access below
     * locks on this object.
     */
    private final Store store = TestBackend.start().state();

    @Before
    public void signIn() {
        TestBackend.signIn("alice.morgan@clinic.example", "Provider#2024");
    }

    /**
     * The patient id travels as an int extra under "data", the key the reminder screen reads it
     * from.
     */
    private static PatientReminderActivity open(int patientId) {
        return RemindersProviderTest.open(PatientReminderActivity.class, new Intent().putExtra("data", patientId));
    }

    /**
     * deepCopy is taken under the lock, so the snapshot a test compares cannot change if the
     * stored object is later changed in place.
     */
    private JsonObject stored(int patientId) {
        synchronized (store) {
            return store.patient(patientId).medication.deepCopy();
        }
    }

    /**
     * Only VISIBLE counts; GONE and INVISIBLE both give false.
     */
    private static boolean shown(PatientReminderActivity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void medicationReminderIsSavedAndReadBack() {
        // Patient 101 starts with the reminder on, and the count text matches the stored
        // MedicationTimePerDay.
        PatientReminderActivity screen = open(101);
        SwitchCompat toggle = screen.findViewById(R.id.reminderSwitch);
        assertTrue(toggle.isChecked());
        assertEquals(stored(101).get("MedicationTimePerDay").getAsString(), text(screen, R.id.reminderCountTextView));
        // Switching off hides the repeat rows and switching on shows them again, before anything
        // else is edited.
        toggle.performClick();
        assertFalse(shown(screen, R.id.itemRepeatOne));
        toggle.performClick();
        assertTrue(shown(screen, R.id.itemRepeatOne));

        // The first tap opens the picker and the second closes it and applies the value: picker
        // value 2 gives three slots (rows One to Three shown, Four hidden) and a count of "3".
        screen.findViewById(R.id.itemReminderTimes).performClick();
        assertTrue(shown(screen, R.id.itemPicker));
        ((NumberPicker) screen.findViewById(R.id.repeatTimePicker)).setValue(2);
        screen.findViewById(R.id.itemReminderTimes).performClick();
        assertTrue(shown(screen, R.id.itemRepeatThree));
        assertFalse(shown(screen, R.id.itemRepeatFour));

        screen.findViewById(R.id.itemRepeatDay).performClick();
        // Booleans run Sunday first, so the third and fifth pick Tuesday and Thursday.
        RemindersProviderTest.pickDays(screen, false, false, true, false, true, false, false);
        assertEquals("Tue, Thu", text(screen, R.id.repeatDayTextView));
        assertEquals("3", text(screen, R.id.reminderCountTextView));

        screen.findViewById(R.id.selectTimeThree).performClick();
        // The bottom sheet is added asynchronously, so the test polls for its tag before reading
        // it.
        TestBackend.await(() -> screen.getSupportFragmentManager().findFragmentByTag("TimePickerBottomSheet") != null);
        TimePickerBottomSheet sheet = (TimePickerBottomSheet) screen.getSupportFragmentManager().findFragmentByTag("TimePickerBottomSheet");
        TimePicker picker = sheet.requireView().findViewById(R.id.timePicker);
        picker.setHour(14);
        picker.setMinute(0);
        picker.setMinute(5); // a change is reported even when the picker opened at 14:00 or 14:05
        sheet.requireView().findViewById(R.id.nSendTextView).performClick();
        // 14:05 shows in 12-hour form as "02:05 PM" but is stored below as "14:05".
        assertEquals("02:05 PM", text(screen, R.id.selectTimeThree));

        screen.findViewById(R.id.selectMedicineThree).performClick();
        // The medicine picker is started for a result; its request intent goes through a parcel so
        // the picker gets what a device would deliver.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        PatientMedicineActivity medicines =
                Robolectric.buildActivity(PatientMedicineActivity.class, parcelled(request.intent)).setup().get();
        RecyclerView list = medicines.findViewById(R.id.medicineRecyclerView);
        // Three medicines are listed unfiltered, and "ibu" narrows them to one.
        assertEquals(3, list.getAdapter().getItemCount());
        ((EditText) medicines.findViewById(R.id.searchET)).setText("ibu");
        TestBackend.await(() -> list.getAdapter().getItemCount() == 1);
        View found = row(list, 0);
        assertEquals("Ibuprofen 400 mg", ((TextView) found.findViewById(R.id.dayTextView)).getText().toString());
        found.performClick();
        TestBackend.await(() -> list.getAdapter().getItemCount() == 3); // choosing clears the search
        ((EditText) medicines.findViewById(R.id.searchET)).setText("para");
        TestBackend.await(() -> list.getAdapter().getItemCount() == 1);
        medicines.findViewById(R.id.ivBackButton).performClick();
        shadowOf(screen).receiveResult(request.intent, shadowOf(medicines).getResultCode(),
                parcelled(shadowOf(medicines).getResultIntent()));
        assertEquals("Ibuprofen 400 mg", text(screen, R.id.selectMedicineThree));

        // resetTPButton is the save action on this screen.
        screen.findViewById(R.id.resetTPButton).performClick();
        assertEquals(SAVED, LoginActivityTest.awaitDialogMessage());
        JsonObject saved = stored(101);
        assertEquals(3, saved.get("MedicationTimePerDay").getAsInt());
        // WeekDays is compared as serialized JSON, so key order and spelling both matter.
        assertEquals("{\"Sunday\":false,\"Monday\":false,\"Tuesday\":true,\"Wednesday\":false,\"Thursday\":true,"
                + "\"Friday\":false,\"Saturday\":false}", saved.get("WeekDays").toString());
        JsonObject third = saved.getAsJsonArray("TimeMedicine").get(2).getAsJsonObject();
        assertEquals("14:05", third.getAsJsonObject("MedicationTime").get("Time").getAsString());
        // The third slot (index 2) holds the chosen medicine as the one-element string array
        // ["2"].
        assertEquals("[\"2\"]", third.get("SelectedMedicines").toString());
        assertEquals("a later search leaves the slot's medicines whole", 3, third.getAsJsonArray("PatientMedicines").size());

        // A new screen reloads from the server, so these checks prove the save round-trips rather
        // than showing leftover view state.
        PatientReminderActivity again = open(101);
        assertEquals("Tue, Thu", text(again, R.id.repeatDayTextView));
        assertEquals("3", text(again, R.id.reminderCountTextView));
        assertTrue(shown(again, R.id.itemRepeatThree));
        assertFalse(shown(again, R.id.itemRepeatFour));
        assertEquals("02:05 PM", text(again, R.id.selectTimeThree));
        assertEquals("Ibuprofen 400 mg", text(again, R.id.selectMedicineThree));
    }

    @Test
    public void switchingTheReminderAloneIsSaved() {
        // The starting value is read from the store, so the test holds whichever way patient 102
        // begins.
        boolean on = stored(102).get("IsMedicationReminderOn").getAsBoolean();
        PatientReminderActivity screen = open(102);
        SwitchCompat toggle = screen.findViewById(R.id.reminderSwitch);
        assertEquals(on, toggle.isChecked());
        toggle.performClick();
        screen.findViewById(R.id.resetTPButton).performClick();
        assertEquals(SAVED, LoginActivityTest.awaitDialogMessage());
        assertEquals(!on, stored(102).get("IsMedicationReminderOn").getAsBoolean());
        assertEquals(!on, ((SwitchCompat) open(102).findViewById(R.id.reminderSwitch)).isChecked());
    }

    @Test
    public void unchangedReminderIsNotSent() {
        PatientReminderActivity screen = open(103);
        JsonObject before;
        synchronized (store) {
            before = store.patient(103).medication;
        }
        screen.findViewById(R.id.resetTPButton).performClick();
        assertEquals("Pain medication reminder saved successfully", LoginActivityTest.awaitDialogMessage());
        synchronized (store) {
            // An identity check: it passes only if the store still holds the very object it held
            // before the tap.
            assertSame(before, store.patient(103).medication);
        }
    }

    @Test
    public void serverErrorAndExpiredSessionAreShown() {
        JsonObject kept;
        synchronized (store) {
            kept = store.patient(103).medication;
            // With no medication stored, the load fails, and the finally block puts the data back
            // for the other tests.
            store.patient(103).medication = null;
        }
        try {
            // Built directly rather than through open, because open waits for dialogs to close and
            // the error dialog stays up.
            Robolectric.buildActivity(PatientReminderActivity.class, new Intent().putExtra("data", 103)).setup();
            assertTrue(LoginActivityTest.awaitDialogMessage().startsWith("An error has occurred"));
        } finally {
            synchronized (store) {
                store.patient(103).medication = kept;
            }
        }

        // The error dialog is dismissed so the latest dialog afterwards is the session one.
        ShadowDialog.getLatestDialog().dismiss();
        ConsensusApplication.getInstance().getUserSecurePreferences().setAuthentication("expired-token");
        PatientReminderActivity screen =
                Robolectric.buildActivity(PatientReminderActivity.class, new Intent().putExtra("data", 103)).setup().get();
        assertEquals("Your session has expired. Please log in again.", LoginActivityTest.awaitDialogMessage());
        // Confirming the session dialog must start LoginActivity and drop the stored token.
        ShadowDialog.getLatestDialog().findViewById(com.afollestad.materialdialogs.R.id.md_button_positive).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertFalse(ConsensusApplication.getInstance().getUserSecurePreferences().hasAuthentication());
    }
}
