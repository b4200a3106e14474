/*
 * Robolectric tests of the change-password screen, reached through the profile screen and run
 * against the TestBackend server. submit fills the three fields, clicks confirm and returns the
 * dialog text. serverPassword reads the stored password, which tells refusals made on the device
 * apart from changes made on the server.
 */
package com.lanlero.hp;

import static com.lanlero.hp.LoginActivityTest.awaitDialogMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.lanlero.core.ConsensusApplication;
import com.lanlero.features.commonfeatures.changepassword.ChangePasswordActivity;
import com.lanlero.features.healthprovider.profile.HPProfileActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class AccountChangePasswordTest {
    private static final String EMAIL = "alice.morgan@clinic.example";
    private static final String PASSWORD = "Provider#2024";
    private ChangePasswordActivity screen;

    @Before
    public void setUp() {
        TestBackend.signIn(EMAIL, PASSWORD);
        HPProfileActivity profile = AccountProfileTest.openProfile();
        profile.findViewById(R.id.itemChangePassword).performClick();
        screen = Robolectric.buildActivity(ChangePasswordActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
    }

    /** Other tests sign in with the seeded password: put it back on the server. */
    @After
    public void restorePassword() {
        // Holds the store's lock while writing, as every read of the store in these tests does.
        Store store = TestBackend.start().state();
        synchronized (store) {
            store.account(EMAIL).password = PASSWORD;
        }
    }

    private String submit(String current, String changed, String confirm) {
        // Dismisses the dialog left by an earlier call, so that the next dialog read belongs to
        // this submission.
        if (ShadowDialog.getLatestDialog() != null) {
            ShadowDialog.getLatestDialog().dismiss();
        }
        ((EditText) screen.findViewById(R.id.edt_currentPassword)).setText(current);
        ((EditText) screen.findViewById(R.id.edt_newPassword)).setText(changed);
        ((EditText) screen.findViewById(R.id.edt_confirmPwd)).setText(confirm);
        screen.findViewById(R.id.btn_confirm).performClick();
        return awaitDialogMessage();
    }

    private static String serverPassword() {
        Store store = TestBackend.start().state();
        synchronized (store) {
            return store.account(EMAIL).password;
        }
    }

    @Test
    public void changedPasswordReplacesTheOldOneForLogin() {
        assertEquals("Your password has been changed successfully.", submit(PASSWORD, "Changed#2025", "Changed#2025"));
        ShadowDialog.getLatestDialog().dismiss();
        // The old password must now fail with the server's wording, and the new one must yield a
        // stored token.
        LoginActivityTest.login(EMAIL, PASSWORD);
        assertEquals("The user name or password is incorrect.", awaitDialogMessage());
        TestBackend.signIn(EMAIL, "Changed#2025");
        assertTrue(ConsensusApplication.getInstance().getUserSecurePreferences().hasAuthentication());
    }

    @Test
    public void aPasswordWithAccentsReachesTheServerAsTyped() {
        assertEquals("Your password has been changed successfully.", submit(PASSWORD, "Pässwort#2025", "Pässwort#2025"));
        // Compares the server's stored value with the typed text, so any change to the non-ASCII
        // letters on the way fails the test.
        assertEquals("Pässwort#2025", serverPassword());
    }

    @Test
    public void emptySpacedOrMismatchedInputIsRefusedBeforeTheServerThenTheServerChecksTheCurrentPassword() {
        // The first three refusals use app strings: an empty current password, a space in the new
        // one, and a confirmation that differs.
        assertEquals(screen.getString(R.string.error_change_pwd_empty), submit("", "Changed#2025", "Changed#2025"));
        assertEquals(screen.getString(R.string.err_change_pwd), submit(PASSWORD, "Changed 2025", "Changed 2025"));
        assertEquals(screen.getString(R.string.error_pwd_match), submit(PASSWORD, "Changed#2025", "Changed#2026"));
        // An unchanged server password confirms that none of the three refused submissions changed
        // it.
        assertEquals(PASSWORD, serverPassword());
        // A wrong current password passes the checks on the device and gets the server's message,
        // and the password stays as it was.
        assertEquals("The current password is incorrect.", submit("Wrong#2024", "Changed#2025", "Changed#2025"));
        assertEquals(PASSWORD, serverPassword());
    }
}
