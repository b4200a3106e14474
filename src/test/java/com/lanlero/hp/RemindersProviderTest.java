/*
 * Tests the provider's pain-score and wound-photo reminder screens and supplies the helpers the
 * medication test reuses. Both save tests run editSaveAndReadBack with each screen's own view ids.
 * It snapshots account 1's stored reminder under the store lock, checks the screen against it,
 * edits time, days and the "same as" switch, saves, checks the store, and then reopens the screen
 * to see the values come back. The third test nulls the stored pain reminder to force a load error
 * and confirms that a later save leaves it null.
 */
package com.lanlero.hp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.lanlero.features.healthprovider.reminders.PainScoreReminderActivity;
import com.lanlero.features.healthprovider.reminders.WeekDayActivity;
import com.lanlero.features.healthprovider.reminders.WoundScoreReminderActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

/** The provider's pain-score and wound-photo reminders, with the week-day picker. */
@RunWith(RobolectricTestRunner.class)
public class RemindersProviderTest {
    /**
     * Kept in a field so tests can read and replace account 1's reminders; each access locks on
     * this object.
     */
    private final Store store = TestBackend.start().state();

    @Before
    public void signIn() {
        TestBackend.signIn("alice.morgan@clinic.example", "Provider#2024");
    }

    /** Starts the screen as its caller does and waits until its request has answered. */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setClass makes the caller's plain Intent explicit for the given activity type.
        T activity = Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
        // A dialog still showing means the screen's request has not answered; no dialog, or a
        // hidden one, ends the wait. An error dialog that stays up keeps this waiting, which is
        // why the failure tests build activities directly.
        TestBackend.await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d == null || !d.isShowing();
        });
        return activity;
    }

    /** The intent as the receiving activity sees it on a device: written to a parcel and read back. */
    static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        // The copy is written and read back so the receiver gets extras rebuilt from bytes rather
        // than the sender's own objects.
        intent.writeToParcel(parcel, 0);
        // The read must start at the beginning of the parcel, where the write began.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // Lets Parcelable extras be rebuilt with the test's class loader when they are unpacked.
        copy.setExtrasClassLoader(RemindersProviderTest.class.getClassLoader());
        return copy;
    }

    static View row(RecyclerView list, int position) {
        // RecyclerView binds no rows until it is measured and laid out; a position that doesn't
        // fit in 2000 px has no holder, and the call throws.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Answers the WeekDayActivity the caller just opened: sets the days (Sunday first), goes back, hands the result over. */
    static void pickDays(Activity caller, boolean... days) {
        // Takes the most recent for-result start, which must be WeekDayActivity, or the assertion
        // fails.
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(WeekDayActivity.class.getName(), request.intent.getComponent().getClassName());
        WeekDayActivity week = Robolectric.buildActivity(WeekDayActivity.class, parcelled(request.intent)).setup().get();
        RecyclerView list = week.findViewById(R.id.repeatRecyclerView);
        // Expects exactly seven flags with index 0 as Sunday; fewer throw. A row is clicked only
        // when its state differs, so any preselection works, and it is looked up again after the
        // click because binding may give a new view.
        for (int i = 0; i < 7; i++) {
            boolean on = row(list, i).findViewById(R.id.daySelector).getVisibility() == View.VISIBLE;
            if (on != days[i]) {
                row(list, i).performClick();
            }
            assertEquals(days[i], row(list, i).findViewById(R.id.daySelector).getVisibility() == View.VISIBLE);
        }
        // Back returns the chosen days as the activity result, which is parcelled and delivered to
        // the caller as a device would.
        week.findViewById(R.id.ivBackButton).performClick();
        assertTrue(week.isFinishing());
        shadowOf(caller).receiveResult(request.intent, shadowOf(week).getResultCode(), parcelled(shadowOf(week).getResultIntent()));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private JsonObject stored(boolean pain) {
        synchronized (store) {
            Store.Account a = store.account(1);
            // Account 1 holds both reminders; the flag picks which one, and deepCopy keeps the
            // snapshot apart from later changes.
            return (pain ? a.painReminder : a.woundReminder).deepCopy();
        }
    }

    /** Loads the screen, sets 07:45 on Mon and Sat, flips "same as", saves, reads it all back on a new visit, cancels. */
    private void editSaveAndReadBack(Class<? extends Activity> type, boolean pain, int picker, int daysRow, int daysText,
                                     int sameRow, int sameSwitch, int save, int cancel) {
        Activity screen = open(type, new Intent());
        JsonObject before = stored(pain);
        TimePicker time = screen.findViewById(picker);
        assertEquals(before.get("Hours").getAsInt(), time.getHour());
        assertEquals(before.get("Minutes").getAsInt(), time.getMinute());
        // Each screen's "same as" flag is named after the other reminder: the pain screen stores
        // IsSameWoundPictureReminder, and the callers pass the matching crossed view ids.
        String sameKey = pain ? "IsSameWoundPictureReminder" : "IsSamePainScoreReminder";
        boolean same = before.get(sameKey).getAsBoolean();
        assertEquals(same, ((SwitchCompat) screen.findViewById(sameSwitch)).isChecked());

        time.setHour(7);
        time.setMinute(45);
        screen.findViewById(daysRow).performClick();
        // Monday and Saturday (indexes 1 and 6) appear as "Mon, Sat".
        pickDays(screen, false, true, false, false, false, false, true);
        assertEquals("Mon, Sat", text(screen, daysText));
        // Tapping the row flips the switch, so the stored flag must become the opposite of its
        // starting value.
        screen.findViewById(sameRow).performClick();
        screen.findViewById(save).performClick();
        assertEquals("Reminder saved successfully.", LoginActivityTest.awaitDialogMessage());

        JsonObject after = stored(pain);
        assertEquals(7, after.get("Hours").getAsInt());
        assertEquals(45, after.get("Minutes").getAsInt());
        assertEquals("{\"Sunday\":false,\"Monday\":true,\"Tuesday\":false,\"Wednesday\":false,\"Thursday\":false,"
                + "\"Friday\":false,\"Saturday\":true}", after.get("WeekDays").toString());
        assertEquals(!same, after.get(sameKey).getAsBoolean());

        Activity again = open(type, new Intent());
        assertEquals(7, ((TimePicker) again.findViewById(picker)).getHour());
        assertEquals(45, ((TimePicker) again.findViewById(picker)).getMinute());
        assertEquals("Mon, Sat", text(again, daysText));
        assertEquals(!same, ((SwitchCompat) again.findViewById(sameSwitch)).isChecked());
        // Cancel on the reloaded screen must just finish it, after the read-back checks.
        again.findViewById(cancel).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void painScoreReminderIsSavedAndReadBack() {
        editSaveAndReadBack(PainScoreReminderActivity.class, true, R.id.painScoreTimePicker, R.id.itemPainScoreDays,
                R.id.painsScoreReminderDays, R.id.itemWoundPhotoReminderSame, R.id.woundPhotoSameSwitch, R.id.btnSave, R.id.btnCancel);
    }

    @Test
    public void woundPhotoReminderIsSavedAndReadBack() {
        editSaveAndReadBack(WoundScoreReminderActivity.class, false, R.id.woundScoreTimePicker, R.id.itemWoundPhotoDays,
                R.id.woundPhotoReminderDays, R.id.itemPainScoretoReminderSame, R.id.painScoreSameSwitch, R.id.buttonSave, R.id.buttonCancel);
    }

    @Test
    public void serverErrorOnLoadIsShownAndNothingIsSaved() {
        JsonObject kept;
        synchronized (store) {
            kept = store.account(1).painReminder;
            // A null pain reminder makes the load fail; the finally block restores it so other
            // tests see data.
            store.account(1).painReminder = null;
        }
        try {
            PainScoreReminderActivity screen = Robolectric.buildActivity(PainScoreReminderActivity.class).setup().get();
            assertTrue(LoginActivityTest.awaitDialogMessage().startsWith("An error has occurred"));
            ShadowDialog.getLatestDialog().dismiss();
            // Saving after a failed load must not write anything, so the stored reminder stays
            // null.
            screen.findViewById(R.id.btnSave).performClick();
            TestBackend.await(() -> true);
            synchronized (store) {
                assertNull(store.account(1).painReminder);
            }
        } finally {
            synchronized (store) {
                store.account(1).painReminder = kept;
            }
        }
    }
}
