package com.lanlero.hp;

import static com.lanlero.hp.ExercisesScreensTest.move;
import static com.lanlero.hp.ExercisesScreensTest.tap;
import static com.lanlero.hp.ExercisesScreensTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.lanlero.core.ConsensusApplication;
import com.lanlero.features.commonfeatures.goalmeter.GoalMeterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import patch.TracPatchStandIn;
import stubserver.Store;

/** The goal meter of patient 103 (week 5: flexion goal 95°, extension goal 8°) with its patches. */
@RunWith(RobolectricTestRunner.class)
public class ExercisesGoalMeterTest {
    /**
     * Patient whose week and goals the class comment gives; also the key for every Store lookup in
     * this class.
     */
    private static final int PATIENT = 103;
    private TracPatchStandIn patch;

    @Before
    public void setUp() {
        patch = ExercisesScreensTest.select(PATIENT);
    }

    /**
     * Opens through the shared helper, which waits for the week label and then connects and
     * attaches both patches; the week check pins the week the goal assertions rely on.
     */
    private GoalMeterActivity open() {
        GoalMeterActivity meter = ExercisesScreensTest.open(GoalMeterActivity.class, patch);
        assertEquals("WEEK 5", text(meter, R.id.weekInformation));
        return meter;
    }

    /**
     * Snapshot of the patient's stored ROM tests, copied under the store's monitor; callers
     * compare its size before and after a session.
     */
    private List<Store.Rom> stored() {
        Store store = TestBackend.start().state();
        synchronized (store) {
            return new ArrayList<>(store.patient(PATIENT).rom);
        }
    }

    @Test
    public void sessionIsStoredOnTheServerWithItsExtremes() {
        GoalMeterActivity meter = open();
        // Counted first, so the check holds whatever earlier tests left on the shared store.
        int before = stored().size();
        tap(meter, R.id.startStopSLExercise, patch);
        assertEquals("Stop", text(meter, R.id.startStopSLExercise));
        // Frames 112, 70, 4 and 30 in turn, then rest; the shown 50° is the rest angle select set,
        // while the stored extremes are the largest frame, 112, and the smallest, 4.
        move(patch, 112, 70, 4, 30);
        assertEquals("50°", text(meter, R.id.inclinationAngle));
        tap(meter, R.id.startStopSLExercise, patch);
        // The confirmation dialog is awaited before the store is read, so the post has completed.
        assertEquals("ROM test saved successfully.", LoginActivityTest.awaitDialogMessage());
        List<Store.Rom> after = stored();
        assertEquals(before + 1, after.size());
        // The new test is the last entry, after the before count.
        Store.Rom saved = after.get(after.size() - 1);
        assertEquals(112, saved.flexion);
        assertEquals(4, saved.extension);
        // Fields of the raw posted body kept by the store, beyond the flexion and extension it
        // lifts out.
        assertEquals("1", saved.body.get("ExerciseSet").getAsString());
        assertEquals(3, saved.body.get("FlexCombinedAccuracy").getAsInt());
        assertEquals("Start", text(meter, R.id.startStopSLExercise));
    }

    @Test
    public void resetAsksFirstThenResetsTheGoalMeterOnTheServer() {
        GoalMeterActivity meter = open();
        // Reset asks first; nothing is checked on the server until the positive button is clicked.
        meter.findViewById(R.id.resetTPButton).performClick();
        assertEquals(meter.getString(R.string.message_reseet_tp), LoginActivityTest.awaitDialogMessage());
        // The positive button of the latest dialog, found by its material-dialogs id.
        ShadowDialog.getLatestDialog().findViewById(com.afollestad.materialdialogs.R.id.md_button_positive).performClick();
        assertEquals("Goal meter reset successfully.", LoginActivityTest.awaitDialogMessage());
        Store store = TestBackend.start().state();
        synchronized (store) {
            // Only the presence of goalMeterReset is checked, not its value.
            assertNotNull(store.patient(PATIENT).goalMeterReset);
        }
    }

    @Test
    public void stopBeforeAnySampleReloadsInsteadOfSubmitting() {
        ExercisesRepRulesTest.Receivers service = new ExercisesRepRulesTest.Receivers();
        GoalMeterActivity meter = ExercisesRepRulesTest.open(GoalMeterActivity.class);
        int before = stored().size();
        // Clicks, checks the single start command and answers it with success through the screen's
        // receiver.
        service.start(meter, R.id.startStopSLExercise);
        assertEquals("Stop", text(meter, R.id.startStopSLExercise));
        meter.findViewById(R.id.startStopSLExercise).performClick();
        service.stopped();
        assertEquals("Start", text(meter, R.id.startStopSLExercise));
        // With no frames the screen reloads instead of posting, so the store count is unchanged.
        assertEquals(before, stored().size());
    }

    @Test
    public void declinedStoreChoiceKeepsTheSessionOffTheServer() {
        // With this flag set the screen shows a store-choice dialog on open, whose No button is
        // clicked next.
        ConsensusApplication.getInstance().getUserSecurePreferences().setCalibrationFlag(true);
        GoalMeterActivity meter = open();
        ShadowDialog.getLatestDialog().findViewById(R.id.romDialogNo).performClick();
        int before = stored().size();
        tap(meter, R.id.startStopSLExercise, patch);
        // Two frames, 20 then 90, then rest, so the session has samples.
        move(patch, 20, 90);
        tap(meter, R.id.startStopSLExercise, patch);
        assertEquals("Start", text(meter, R.id.startStopSLExercise));
        // Even with samples, the declined choice keeps the session off the server.
        assertEquals(before, stored().size());
        // The calibration flag is still set after the declined session.
        assertTrue(ConsensusApplication.getInstance().getUserSecurePreferences().isCalibrationFlag());
    }

    @Test
    public void startRefusedByABusyPatchSaysSo() {
        GoalMeterActivity meter = open();
        patch.replyWith("15", "05");
        tap(meter, R.id.startStopSLExercise, patch);
        assertEquals(meter.getString(R.string.trac_patch_is_busy), LoginActivityTest.awaitDialogMessage());
        assertEquals("Start", text(meter, R.id.startStopSLExercise));
    }

    @Test
    public void startChecksTheAttachedPatchesThenTheLink() {
        GoalMeterActivity meter = open();
        // After this report for patch 00 with the flag true, the screen names White as detached.
        patch.sendAttachment("00", true);
        patch.runFor(200);
        assertEquals(meter.getString(R.string.tp_detached_message, "White"), LoginActivityTest.awaitDialogMessage());
        ShadowDialog.getLatestDialog().dismiss();
        tap(meter, R.id.startStopSLExercise, patch);
        // Starting while a patch is detached is refused with its own message.
        assertEquals(meter.getString(R.string.tp_white_detached), LoginActivityTest.awaitDialogMessage());
        ShadowDialog.getLatestDialog().dismiss();

        patch.sendAttachment("00", false);
        patch.switchOff();
        patch.runFor(200);
        assertEquals(meter.getString(R.string.blue_ble_connection_dropped), LoginActivityTest.awaitDialogMessage());
        ShadowDialog.getLatestDialog().dismiss();
        tap(meter, R.id.startStopSLExercise, patch);
        // Long enough for the screen's search for the patch to give up.
        patch.runFor(20_000);
        assertEquals(meter.getString(R.string.tp_not_found), LoginActivityTest.awaitDialogMessage());
        assertEquals("[]", patch.commands().toString());
    }

    @Test
    public void tibiaDropOpensTheReconnectWindowThenAbortsWithoutIt() {
        GoalMeterActivity meter = open();
        tap(meter, R.id.startStopSLExercise, patch);
        // Drops the tibia patch's link during the running session.
        patch.sendTibiaDisconnect();
        patch.runFor(5200);
        // The countdown ticks once at the start, then once a second.
        Dialog window = ShadowDialog.getLatestDialog();
        assertEquals(meter.getString(R.string.tibia_ble_reconnection_message), ((TextView) window.findViewById(R.id.connectionTimerMessage)).getText().toString());
        assertEquals("14", ((TextView) window.findViewById(R.id.dialogConnectionTimer)).getText().toString());
        patch.runFor(16_000);
        // When the countdown runs out without a reconnect, the window closes and the abort warning
        // follows.
        assertFalse(window.isShowing());
        assertEquals(meter.getString(R.string.ble_switched_off_aborting_warning), LoginActivityTest.awaitDialogMessage());
    }

    @Test
    public void failedStopFetchesTheFaultsAndAbortsWithThem() {
        GoalMeterActivity meter = open();
        tap(meter, R.id.startStopSLExercise, patch);
        // Primes the stop command, 16, to fail with status 03; the screen fetches the fault text
        // and shows it followed by the abort note.
        patch.replyWith("16", "03");
        tap(meter, R.id.startStopSLExercise, patch);
        assertEquals("Invalid argument. Please contact tech support." + meter.getString(R.string.aborting_current_operation),
                LoginActivityTest.awaitDialogMessage());
    }
}
