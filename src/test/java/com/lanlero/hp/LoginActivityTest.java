/*
 * Runs the login screen under Robolectric against the test backend and checks what ends up in the
 * stored user session and which screen opens next. setUp starts the backend and empties the
 * session before each test, so every test begins signed out. The static helpers are also used by
 * PatientDetailActivityTest. login fills both fields and clicks the button. awaitDialogMessage and
 * awaitNextActivity wait for the asynchronous answer to show a dialog or start an activity.
 */
package com.lanlero.hp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lanlero.core.ConsensusApplication;
import com.lanlero.features.healthprovider.dashboard.ProviderDashboardActivity;
import com.lanlero.features.healthprovider.providerlist.ChooseProviderActivity;
import com.lanlero.features.login.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.ble.scan.UserSession;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * The application's own session object; tests read it after a request to see what the login
     * flow stored or cleared.
     */
    private UserSession session;

    @Before
    public void setUp() {
        // The backend is started before the session is read, so requests made by the activity have
        // something to answer them.
        TestBackend.start();
        session = ConsensusApplication.getInstance().getUserSecurePreferences();
        // Clearing the session stops a token left by an earlier test from making hasAuthentication
        // true.
        session.clearAll();
    }

    static LoginActivity login(String email, String password) {
        // setup() drives create, start and resume, so the views looked up below already exist.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edtEmail)).setText(email);
        ((EditText) activity.findViewById(R.id.edtPassword)).setText(password);
        // The click runs the input checks and possibly a request, whose answer arrives later;
        // callers therefore await a dialog or the next activity instead of asserting at once.
        activity.findViewById(R.id.btnLogin).performClick();
        return activity;
    }

    static String awaitDialogMessage() {
        // Both conditions are needed: the latest dialog may be a dismissed one, or one that is not
        // a MaterialDialog.
        TestBackend.await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The message is read from the MaterialDialog library's own message view id, not from an
        // app layout.
        return ((TextView) dialog.findViewById(com.afollestad.materialdialogs.R.id.md_text_message)).getText().toString();
    }

    static Intent awaitNextActivity(Activity activity) {
        // peek leaves the intent in the queue while polling; getNextStartedActivity then removes
        // it, so a later call won't return the same intent again.
        TestBackend.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void providerLoginStoresSessionAndOpensDashboard() {
        // The seeded provider account goes straight to the dashboard, and the login answer fills
        // the session's token, provider id, mid-level flag and display name.
        Intent next = awaitNextActivity(login("alice.morgan@clinic.example", "Provider#2024"));
        assertEquals(ProviderDashboardActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(session.hasAuthentication());
        assertEquals(1, session.getProviderId());
        assertFalse(session.isMidlevel());
        assertEquals("Alice Morgan", session.getUserName());
    }

    @Test
    public void inputChecksRunInOrderBeforeAnyRequest() {
        ConsensusApplication app = ConsensusApplication.getInstance();
        // Each call opens a fresh activity. The pairs are ordered to show precedence: both fields
        // empty gives a combined message, then an empty email, then a bad email even with no
        // password, and only then a missing password.
        login("", "");
        assertEquals(app.getString(R.string.enter_user_password), awaitDialogMessage());
        login("", "secret");
        assertEquals(app.getString(R.string.please_enter_user_name), awaitDialogMessage());
        login("not-an-email", "");
        assertEquals(app.getString(R.string.error_msg_invalid_email), awaitDialogMessage());
        login("alice.morgan@clinic.example", "");
        assertEquals(app.getString(R.string.enter_password), awaitDialogMessage());
        // None of the four cases sends a login that stores a token.
        assertFalse(session.hasAuthentication());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        login("alice.morgan@clinic.example", "Provider#2025");
        // The expected text comes from the server's reply, not from a string resource, so the
        // dialog must pass the server message through.
        assertEquals("The user name or password is incorrect.", awaitDialogMessage());
        assertFalse(session.hasAuthentication());
    }

    @Test
    public void midLevelUserChoosesAProviderBeforeTheDashboard() {
        Intent next = awaitNextActivity(login("ben.okafor@clinic.example", "MidLevel#2024"));
        assertEquals(ChooseProviderActivity.class.getName(), next.getComponent().getClassName());
        // The chooser is told by this extra that it was opened from login, which leads it to the
        // dashboard once a provider is chosen.
        assertTrue(next.getBooleanExtra("isFromLogin", false));
        assertTrue(session.isMidlevel());

        ChooseProviderActivity choose = Robolectric.buildActivity(ChooseProviderActivity.class, next).setup().get();
        androidx.recyclerview.widget.RecyclerView list = choose.findViewById(R.id.providerListRecyclerView);
        TestBackend.await(() -> list.getAdapter().getItemCount() > 0);
        // The RecyclerView must be measured and laid out before it creates view holders; without
        // this, findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.itemProviderLayout).performClick();
        // Choosing a row only selects it; the reset button confirms the choice and opens the
        // dashboard.
        choose.findViewById(R.id.resetTPButton).performClick();
        assertEquals(ProviderDashboardActivity.class.getName(),
                shadowOf(choose).getNextStartedActivity().getComponent().getClassName());
        // Choosing the first listed provider stores provider id 1 in the session.
        assertEquals(1, session.getProviderId());
    }

    @Test
    public void forgotPasswordChecksTheEmailThenAsksTheServer() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edtEmail)).setText("not-an-email");
        activity.findViewById(R.id.txtForgotPassword).performClick();
        assertEquals(activity.getString(R.string.error_msg_invalid_email), awaitDialogMessage());
        // The first dialog is dismissed so that the next awaitDialogMessage waits for the server's
        // reply instead of reading the still-showing validation message.
        ShadowDialog.getLatestDialog().dismiss();
        ((EditText) activity.findViewById(R.id.edtEmail)).setText("alice.morgan@clinic.example");
        activity.findViewById(R.id.txtForgotPassword).performClick();
        assertEquals("A link to reset your password has been sent to alice.morgan@clinic.example.", awaitDialogMessage());
    }

    @Test
    public void launchMessageIsShownOnlyToAnAppOlderThanTheServersVersion() {
        // start() hands back the backend, whose state() is the shared store; the test edits the
        // version the server reports.
        stubserver.Store store = TestBackend.start().state();
        String current = store.currentAppVersion;
        Robolectric.buildActivity(LoginActivity.class).setup();
        // awaitAnswers lets the version request finish before asserting that no dialog appeared.
        TestBackend.awaitAnswers();
        assertNull(ShadowDialog.getLatestDialog());
        // A server version the test expects to be above the app's own, so opening login now shows
        // the update dialog.
        store.currentAppVersion = "1.1";
        try {
            Robolectric.buildActivity(LoginActivity.class).setup();
            assertEquals("A newer version of the app is available. Please update.", awaitDialogMessage());
        } finally {
            // The store outlives the test, so the version is put back even when an assertion
            // fails.
            store.currentAppVersion = current;
        }
    }

    @Test
    public void expiredSessionAnswerReturnsToLoginWithTheSessionCleared() {
        // A token the backend treats as expired, plus a user id, so the chooser's request is made
        // and gets the expired-session answer.
        session.setAuthentication("expired-token");
        session.setUserId("1");
        ChooseProviderActivity choose = Robolectric.buildActivity(ChooseProviderActivity.class).setup().get();
        awaitDialogMessage();
        // Only confirming the dialog leads back to login and clears the session.
        ShadowDialog.getLatestDialog().findViewById(com.afollestad.materialdialogs.R.id.md_button_positive).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(choose).getNextStartedActivity().getComponent().getClassName());
        assertFalse(session.hasAuthentication());
    }
}
