/*
 * Exercises the provider dashboard against the stub backend. It covers the Home tab's counts and
 * charts, moving between tabs and Back, the Bluetooth and permission prompts that end in starting
 * BLEManagerService, and the return to login when the server rejects an expired token. open() and
 * title() are shared with the other dashboard tests. open() signs in and grants coarse location
 * before building the activity, which skips the prompts that the permission test drives by hand
 * through grant().
 */
package com.lanlero.hp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lanlero.bleservice.BLEManagerService;
import com.lanlero.core.ConsensusApplication;
import com.lanlero.features.healthprovider.dashboard.ProviderDashboardActivity;
import com.lanlero.features.healthprovider.profile.HPProfileActivity;
import com.lanlero.features.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import app.ble.scan.PatientsFragment;
import app.ble.scan.UserSession;

@RunWith(RobolectricTestRunner.class)
public class DashboardHomeTest {

    /** Signs in and opens the dashboard as the splash does, with location already granted. */
    static ProviderDashboardActivity open(String email, String password) {
        TestBackend.signIn(email, password);
        // Granting coarse location before the activity is created keeps the permission dialogs out
        // of tests that only look at the dashboard.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        return Robolectric.buildActivity(ProviderDashboardActivity.class).setup().get();
    }

    static String title(ProviderDashboardActivity dashboard) {
        // The title names the current tab, so tests wait on it to know that a tab switch has
        // finished.
        return ((TextView) dashboard.findViewById(R.id.screenTitle)).getText().toString();
    }

    @Test
    public void homeShowsCountsAndChartsAndTabsSwitch() {
        ProviderDashboardActivity dashboard = open("alice.morgan@clinic.example", "Provider#2024");
        TextView count = dashboard.findViewById(R.id.patientCountTextView);
        // The count fills in only after the backend answers, so the test first waits for any text.
        TestBackend.await(() -> count.getText().length() > 0);
        assertEquals(dashboard.getString(R.string.patients_count, 3), count.getText().toString());
        // Only Maria Lopez has open alerts (two of them).
        assertEquals("1", ((TextView) dashboard.findViewById(R.id.unmetGoalCountTextView)).getText().toString());
        ViewPager pager = dashboard.findViewById(R.id.dashboardGraphViewPager);
        // The first page holds the follow-up bars and the second the average ROM line. Their views
        // exist only once the pager has laid out both children.
        assertEquals(2, pager.getAdapter().getCount());
        TestBackend.await(() -> pager.getChildCount() == 2);
        BarChart bars = pager.getChildAt(0).findViewById(R.id.followUpBarChart);
        LineChart line = pager.getChildAt(1).findViewById(R.id.romLineChart);
        // Patients whose best flexion in the week reaches its goal (60, 75, 85, 95, 95): all three in week 1;
        // in week 2 Maria Lopez's 74 misses 75; weeks 3-4 have two patients tested, week 5 one, all reaching it.
        assertEquals(Arrays.asList("Week 1", "Week 2", "Week 3", "Week 4", "Week 5"), bars.getData().getXVals());
        // One expected value per week label, in the same order as the x values above.
        float[] achieved = {3, 2, 2, 2, 1};
        for (int i = 0; i < achieved.length; i++) {
            assertEquals(achieved[i], bars.getData().getDataSetByIndex(0).getEntryForIndex(i).getVal(), 0);
        }
        // Both charts use the same week labels, so the line chart's x values are compared with the
        // bar chart's instead of being listed again.
        assertEquals(bars.getData().getXVals(), line.getData().getXVals());
        assertEquals(dashboard.getString(R.string.average_rom), line.getData().getDataSetByIndex(0).getLabel());

        dashboard.findViewById(R.id.ivUserProfile).performClick();
        // getNextStartedActivity takes the intent off the queue, so later checks see only
        // activities started after this click.
        assertEquals(HPProfileActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());

        // The unmet-goal box opens the Patients tab; Back returns to Home before leaving.
        dashboard.findViewById(R.id.patientAlertContainer).performClick();
        TestBackend.await(() -> dashboard.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof PatientsFragment);
        BottomNavigationView navigation = dashboard.findViewById(R.id.bottom_navigation);
        assertEquals(R.id.action_patients, navigation.getSelectedItemId());
        assertEquals(dashboard.getString(R.string.bottom_bar_menu_patients), title(dashboard));
        // The test moves on to More before pressing Back, which shows that Back goes to Home
        // rather than to the tab visited before.
        dashboard.findViewById(R.id.action_more).performClick();
        TestBackend.await(() -> title(dashboard).equals(dashboard.getString(R.string.bottom_bar_menu_more)));
        dashboard.onBackPressed();
        TestBackend.await(() -> title(dashboard).equals(dashboard.getString(R.string.bottom_bar_menu_home)));
        assertEquals(R.id.action_home, navigation.getSelectedItemId());
        // The new Home shows its own chart pages, not the earlier Home's.
        ViewPager again = dashboard.findViewById(R.id.dashboardGraphViewPager);
        TestBackend.await(() -> again.getChildCount() == 2);
        assertEquals(bars.getData().getXVals(), ((BarChart) again.getChildAt(0).findViewById(R.id.followUpBarChart)).getData().getXVals());
        // Back from More did not finish the activity; Back on Home does.
        assertFalse(dashboard.isFinishing());
        dashboard.onBackPressed();
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void permissionsAreAskedInTurnAndTheBleServiceStarts() {
        TestBackend.signIn("alice.morgan@clinic.example", "Provider#2024");
        // Bluetooth is on but location is not granted, so the first dialog is the Bluetooth
        // prompt. Its positive button leads to the coarse location request.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ProviderDashboardActivity dashboard = Robolectric.buildActivity(ProviderDashboardActivity.class).setup().get();
        assertEquals(dashboard.getString(R.string.label_bluetooth_title), ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(com.afollestad.materialdialogs.R.id.md_text_title)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(com.afollestad.materialdialogs.R.id.md_button_positive).performClick();
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(dashboard).getLastRequestedPermission().requestedPermissions[0]);

        // Granting location starts BLEManagerService and then asks for storage. Granting storage
        // sets the session's file-writing flag.
        grant(dashboard);
        assertEquals(BLEManagerService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(dashboard).getLastRequestedPermission().requestedPermissions[0]);
        UserSession session = ConsensusApplication.getInstance().getUserSecurePreferences();
        assertFalse(session.hasFileWritingPermission());
        grant(dashboard);
        assertTrue(session.hasFileWritingPermission());
    }

    /** The user allows the last requested permission; the system hands the answer back to the activity. */
    private static void grant(ProviderDashboardActivity dashboard) {
        // Granting in the shadow application does not call the activity back. The result is
        // therefore delivered through the activity-result path with the requestPermissions marker
        // and the same request code, as the framework does.
        ShadowActivity.PermissionsRequest request = shadowOf(dashboard).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // The names and results extras carry the answer that the activity reads in its permission
        // callback.
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(dashboard).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, answer);
        TestBackend.await(() -> true);
    }

    @Test
    public void expiredSessionOnHomeOrPatientsReturnsToLogin() {
        String expired = "Your session has expired. Please log in again.";
        UserSession session = ConsensusApplication.getInstance().getUserSecurePreferences();
        TestBackend.signIn("alice.morgan@clinic.example", "Provider#2024");
        // Replacing the stored token after sign-in makes the dashboard's first backend request
        // carry a token that the backend rejects.
        session.setAuthentication("expired-token");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        ProviderDashboardActivity home = Robolectric.buildActivity(ProviderDashboardActivity.class).setup().get();
        assertEquals(expired, LoginActivityTest.awaitDialogMessage());
        // Confirming the dialog opens login and clears the stored authentication.
        ShadowDialog.getLatestDialog().findViewById(com.afollestad.materialdialogs.R.id.md_button_positive).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertFalse(session.hasAuthentication());

        // The patient list's own expired answer (the Home data has already loaded).
        ProviderDashboardActivity dashboard = open("alice.morgan@clinic.example", "Provider#2024");
        TestBackend.await(() -> ((TextView) dashboard.findViewById(R.id.patientCountTextView)).getText().length() > 0);
        // Waiting for the count first ensures the Home request used the valid token before it is
        // replaced.
        session.setAuthentication("expired-token");
        dashboard.findViewById(R.id.action_patients).performClick();
        assertEquals(expired, LoginActivityTest.awaitDialogMessage());
        ShadowDialog.getLatestDialog().findViewById(com.afollestad.materialdialogs.R.id.md_button_positive).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        assertFalse(session.hasAuthentication());
    }
}
