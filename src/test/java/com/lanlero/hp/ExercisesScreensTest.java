package com.lanlero.hp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.lanlero.core.ConsensusApplication;
import com.lanlero.features.commonfeatures.heelslideexercise.HeelSlideActivity;
import com.lanlero.features.commonfeatures.kneetochest.KneeToChestActivity;
import com.lanlero.features.commonfeatures.sittingliftexercise.SittingLiftActivity;
import com.lanlero.features.commonfeatures.sittostandexercise.SitToStandActivity;
import com.lanlero.features.patient.painscore.PainScoreActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.ble.scan.UserSession;
import patch.TracPatchStandIn;
import stubserver.Store;

/**
 * Each exercise screen as reached from patient detail (patient 102, week 2, selected with its
 * patches): targets from the stub server, then through BLEManagerService and the patch stand-in a
 * ROM stream holding one high- and one low-quality repetition while the patient otherwise rests at
 * 50°, stop, and both pain scores chosen on the real pain score screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ExercisesScreensTest {
    private TracPatchStandIn patch;

    /**
     * Selects the patient as patient detail does (id and patch names in the session) and puts
     * that patient's patches in range, at rest at 50° while a ROM stream runs.
     */
    static TracPatchStandIn select(int patientId) {
        // Signs in and returns the stub server's store, read under its lock for the patient's
        // patch names.
        Store store = TestBackend.signInAsProvider();
        UserSession session = ConsensusApplication.getInstance().getUserSecurePreferences();
        synchronized (store) {
            // The femur patch goes in slot one, the tibia patch in slot two.
            session.setTrackpatchOne(store.patient(patientId).femur);
            session.setTrackpatchTwo(store.patient(patientId).tibia);
        }
        session.setPatientId(patientId);
        return TracPatchStandIn.attach().romRange(50, 50, 0);
    }

    /** Opens the screen, lets the service connect to the patches, which report both attached. */
    static <T extends Activity> T open(Class<T> screen, TracPatchStandIn patch) {
        T activity = Robolectric.buildActivity(screen, new Intent(ConsensusApplication.getInstance(), screen)).setup().get();
        // A filled week label means the screen has its targets from the server.
        TestBackend.await(() -> text(activity, R.id.weekInformation).startsWith("WEEK"));
        patch.runFor(1000);
        assertTrue(patch.isConnected());
        // Both patches, 00 and 01, report with the flag false; the goal meter tests show true for
        // 00 as White detached.
        patch.sendAttachment("00", false);
        patch.sendAttachment("01", false);
        patch.runFor(200);
        return activity;
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static void tap(Activity screen, int id, TracPatchStandIn patch) {
        screen.findViewById(id).performClick();
        patch.runFor(1000);
    }

    /** The angles one frame after another, then the patient back at rest. */
    static void move(TracPatchStandIn patch, int... angles) {
        patch.sendRom(angles);
        // 200 per frame plus 100 of slack; ten angles run for 2100.
        patch.runFor(200L * angles.length + 100);
    }

    @Before
    public void setUp() {
        patch = select(102);
    }

    private void exercise(Activity screen, int button, int counter, String painScoreFor, int... angles) {
        assertEquals("WEEK 2", text(screen, R.id.weekInformation));
        tap(screen, button, patch);
        assertEquals("Stop", text(screen, button));
        move(patch, angles);
        // Each angle list holds one high- and one low-quality rep, so the counter reads 2 whatever
        // the screen's total.
        assertTrue(text(screen, counter).startsWith("2 of "));
        tap(screen, button, patch);
        assertEquals("[15, 16]", patch.commands().toString());
        collectPainScores(screen, painScoreFor);
    }

    /** Picks both pain scores on the pain score screen, then submits, which closes the exercise. */
    private static void collectPainScores(Activity exercise, String painScoreFor) {
        // Waits until the latest showing dialog is the one holding the first pain button.
        TestBackend.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.paineScoreOne) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Submit stays disabled until both scores are chosen.
        assertFalse(dialog.findViewById(R.id.painScoreSubmit).isEnabled());
        // Request codes 2001 and 2002 tell the two scores apart; level 3 labels the first Least
        // Pain, level 8 the second Severe Pain.
        choose(exercise, dialog, R.id.paineScoreOne, 2001, painScoreFor, R.id.layout_3);
        assertEquals("Least Pain", ((TextView) dialog.findViewById(R.id.paineScoreOne)).getText().toString());
        choose(exercise, dialog, R.id.paineScoreTwo, 2002, painScoreFor, R.id.layout_8);
        assertEquals("Severe Pain", ((TextView) dialog.findViewById(R.id.paineScoreTwo)).getText().toString());
        assertTrue(dialog.findViewById(R.id.painScoreSubmit).isEnabled());
        dialog.findViewById(R.id.painScoreSubmit).performClick();
        assertTrue(exercise.isFinishing());
    }

    private static void choose(Activity exercise, Dialog dialog, int button, int requestCode, String painScoreFor, int level) {
        dialog.findViewById(button).performClick();
        // The dialog button starts the pain screen for a result, so the next started-for-result
        // entry is that request.
        ShadowActivity.IntentForResult asked = shadowOf(exercise).getNextStartedActivityForResult();
        assertEquals(requestCode, asked.requestCode);
        // The extra names the exercise, which makes the pain screen return its score instead of
        // posting it.
        assertEquals(painScoreFor, asked.intent.getStringExtra("painScoreFor"));
        // The real screen is built from the captured intent, then a level is tapped and submitted.
        PainScoreActivity pain = Robolectric.buildActivity(PainScoreActivity.class, asked.intent).setup().get();
        pain.findViewById(level).performClick();
        pain.findViewById(R.id.buttonEnterPainScore).performClick();
        assertTrue(pain.isFinishing());
        // Hands the pain screen's result code and intent back to the exercise.
        shadowOf(exercise).receiveResult(asked.intent, shadowOf(pain).getResultCode(), shadowOf(pain).getResultIntent());
    }

    @Test
    public void sittingLift() {
        SittingLiftActivity screen = open(SittingLiftActivity.class, patch);
        assertEquals("0 of 10 reps", text(screen, R.id.sittingLiftRepetitions));
        // Peaks 95 and 80 with troughs 0 and 10 between rests at 40: against the week 2 targets,
        // 95/0 is the high-quality rep and 80/10 the low one.
        exercise(screen, R.id.startStopSLExercise, R.id.sittingLiftRepetitions, "SittingLift",
                95, 40, 0, 40, 95, 80, 40, 10, 40, 80);
    }

    @Test
    public void heelSlide() {
        HeelSlideActivity screen = open(HeelSlideActivity.class, patch);
        assertEquals("0 of 15 reps", text(screen, R.id.heelSlideRepetitions));
        exercise(screen, R.id.startStopSLExercise, R.id.heelSlideRepetitions, "HeelSlide",
                100, 115, 100, 50, 0, 50, 100, 100, 50, 8, 50, 100);
    }

    @Test
    public void sitToStand() {
        SitToStandActivity screen = open(SitToStandActivity.class, patch);
        assertEquals("0 of 10 reps", text(screen, R.id.exerciseRepetitionsCount));
        exercise(screen, R.id.startStopSSExercise, R.id.exerciseRepetitionsCount, "SitToStand",
                105, 40, 0, 40, 105, 90, 40, 8, 40, 90);
    }

    @Test
    public void kneeToChest() {
        KneeToChestActivity screen = open(KneeToChestActivity.class, patch);
        assertEquals("0 of 12 reps", text(screen, R.id.dialogRepetitionsCount));
        exercise(screen, R.id.startStopSLExercise, R.id.dialogRepetitionsCount, "KneeToChest",
                125, 40, 0, 40, 125, 110, 40, 8, 40, 110);
    }
}
