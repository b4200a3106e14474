/*
 * Opens the pain score screen directly with a built intent, with and without the painScoreFor
 * extra, and checks both outcomes. With the extra, the last level tapped is highlighted and
 * returned as the PainScore result as the screen finishes. Without it, submitting with no level
 * shows an error and keeps the screen, and a chosen level is posted to the stub server for the
 * patient id held in the session.
 */
package com.lanlero.hp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;

import com.lanlero.core.ConsensusApplication;
import com.lanlero.features.patient.painscore.PainScoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.List;

import stubserver.Store;

/**
 * The pain score screen as the exercise screens open it (extra painScoreFor), which hands the score
 * back, and without that extra, which posts the score for the session's patient.
 */
@RunWith(RobolectricTestRunner.class)
public class ExercisesPainScoreTest {

    /**
     * Runs the screen through setup; a null argument leaves the extra out entirely rather than
     * putting a null value.
     */
    private static PainScoreActivity open(String painScoreFor) {
        Intent intent = new Intent(ConsensusApplication.getInstance(), PainScoreActivity.class);
        if (painScoreFor != null) intent.putExtra("painScoreFor", painScoreFor);
        return Robolectric.buildActivity(PainScoreActivity.class, intent).setup().get();
    }

    /**
     * Background colour of one band view; the cast requires the band to carry a plain
     * ColorDrawable.
     */
    private static int band(Activity screen, int id) {
        return ((ColorDrawable) screen.findViewById(id).getBackground()).getColor();
    }

    @Test
    public void theLastLevelTappedIsHighlightedAndReturned() {
        PainScoreActivity screen = open("HeelSlide");
        // Level 2 fills its band layout_2_3 with the level's colour.
        screen.findViewById(R.id.layout_2).performClick();
        assertEquals(screen.getColor(R.color.two_painScore), band(screen, R.id.layout_2_3));
        screen.findViewById(R.id.layout_10).performClick();
        // Tapping another level clears the earlier band back to white, so only the last choice
        // shows.
        assertEquals(screen.getColor(R.color.colorWhite), band(screen, R.id.layout_2_3));
        assertEquals(screen.getColor(R.color.ten_painScore), band(screen, R.id.layout_10_10));
        screen.findViewById(R.id.buttonEnterPainScore).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The default -1 makes a missing extra fail the check.
        assertEquals(10, shadowOf(screen).getResultIntent().getIntExtra("PainScore", -1));
    }

    // Without painScoreFor: the score goes to the server for the session's patient.

    @Test
    public void submittingWithoutAChoiceShowsTheErrorAndStays() {
        PainScoreActivity screen = open(null);
        screen.findViewById(R.id.buttonEnterPainScore).performClick();
        assertEquals(screen.getString(R.string.pain_score_error_message), LoginActivityTest.awaitDialogMessage());
        // The screen stays open for a choice.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void theChosenScoreIsStoredAsThePatientsLatest() {
        // Signs in as provider and returns the shared store to inspect after the post.
        Store store = TestBackend.signInAsProvider();
        // The patient detail screen stores its patient so.
        ConsensusApplication.getInstance().getUserSecurePreferences().setPatientId(102);
        PainScoreActivity screen = open(null);
        screen.findViewById(R.id.layout_9).performClick();
        screen.findViewById(R.id.buttonEnterPainScore).performClick();
        assertEquals("Pain score saved successfully.", LoginActivityTest.awaitDialogMessage());
        synchronized (store) {
            List<Store.Score> pain = store.patient(102).pain;
            // Removing the new entry leaves this patient's pain list as seeded for later tests.
            Store.Score latest = pain.remove(pain.size() - 1);
            assertEquals(9, latest.score);
            // Only the date is compared, since the time of day depends on when the post ran.
            assertEquals(LocalDate.now(), latest.at.toLocalDate());
        }
    }
}
