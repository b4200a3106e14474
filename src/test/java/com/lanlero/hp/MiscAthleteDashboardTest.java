/*
 * Opens the athlete dashboard under Robolectric and checks that it stays open and shows its
 * "Athlete dashboard" label.
 */
package com.lanlero.hp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.lanlero.features.athletes.dashboard.AthleteDashboardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MiscAthleteDashboardTest {

    @Test
    public void athleteDashboardOpensWithItsLayout() {
        AthleteDashboardActivity activity = Robolectric.buildActivity(AthleteDashboardActivity.class).setup().get();
        ArrayList<View> label = new ArrayList<>();
        // The search covers the whole window's view tree. label.get(0) throws if no view carries
        // the text, so a missing label also fails the test.
        activity.getWindow().getDecorView().findViewsWithText(label, "Athlete dashboard", View.FIND_VIEWS_WITH_TEXT);
        assertFalse(activity.isFinishing());
        assertTrue(label.get(0).isShown());
    }
}
