/*
 * Opens the dashboard's More tab for two kinds of signed-in user and checks where each item leads.
 * openMore() returns only once the More items exist, and click() returns the intent that the item
 * started, so each assertion reads the activity launched by one click. For the provider the
 * provider-selection item is hidden; for the mid-level account it is visible and opens the
 * provider chooser.
 */
package com.lanlero.hp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.lanlero.features.commonfeatures.faq.FAQActivity;
import com.lanlero.features.healthprovider.dashboard.ProviderDashboardActivity;
import com.lanlero.features.healthprovider.providerlist.ChooseProviderActivity;
import com.lanlero.features.healthprovider.reminders.PainScoreReminderActivity;
import com.lanlero.features.healthprovider.reminders.WoundScoreReminderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DashboardMoreTest {

    private static ProviderDashboardActivity openMore(String email, String password) {
        ProviderDashboardActivity dashboard = DashboardHomeTest.open(email, password);
        dashboard.findViewById(R.id.action_more).performClick();
        // The provider-selection item exists for both users, hidden or not, so finding it marks
        // the More tab as loaded.
        TestBackend.await(() -> dashboard.findViewById(R.id.itemSelectHP) != null);
        return dashboard;
    }

    private static Intent click(ProviderDashboardActivity dashboard, int item) {
        dashboard.findViewById(item).performClick();
        // getNextStartedActivity removes the intent from the queue, so consecutive clicks each see
        // only their own.
        return shadowOf(dashboard).getNextStartedActivity();
    }

    @Test
    public void itemsOpenTheirScreensForAProvider() {
        ProviderDashboardActivity dashboard = openMore("alice.morgan@clinic.example", "Provider#2024");
        assertEquals(View.GONE, dashboard.findViewById(R.id.itemSelectHP).getVisibility());
        assertEquals(PainScoreReminderActivity.class.getName(),
                click(dashboard, R.id.itemPainScoreReminder).getComponent().getClassName());
        assertEquals(WoundScoreReminderActivity.class.getName(),
                click(dashboard, R.id.itemWoundReminder).getComponent().getClassName());
        Intent faq = click(dashboard, R.id.itemFAQ);
        assertEquals(FAQActivity.class.getName(), faq.getComponent().getClassName());
        assertTrue(faq.getBooleanExtra("ishpfaq", false));
        // The logs item opens no screen; it shows a dialog with the logs message instead.
        dashboard.findViewById(R.id.itemLogs).performClick();
        assertEquals(dashboard.getString(R.string.sen_logs_message), LoginActivityTest.awaitDialogMessage());
    }

    @Test
    public void midLevelUserAlsoSelectsAProvider() {
        ProviderDashboardActivity dashboard = openMore("ben.okafor@clinic.example", "MidLevel#2024");
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.itemSelectHP).getVisibility());
        assertEquals(ChooseProviderActivity.class.getName(),
                click(dashboard, R.id.itemSelectHP).getComponent().getClassName());
    }
}
