/*
 * Follows a messaging token from the messaging service into the session and then to the stub
 * backend's device-token table. onNewToken stores the token with the registered flag off.
 * runRegistration() then runs one pass of the registration service, and serverToken() looks the
 * token up in the store, giving null when it is absent. The flag decides whether a pass sends
 * anything: it is set after a successful send, and cleared by a new token from the messaging
 * service or by a pass without a network.
 */
package com.lanlero.hp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.lanlero.core.ConsensusApplication;
import com.lanlero.shared.fcm.AppFirebaseMessagingService;
import com.lanlero.shared.fcm.FireBaseKeyRegistrationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.ble.scan.UserSession;
import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class DashboardPushTokenTest {

    private static void runRegistration() {
        ConsensusApplication app = ConsensusApplication.getInstance();
        // buildIntentService with handleIntent runs one pass of the service's work on the test
        // thread.
        Robolectric.buildIntentService(FireBaseKeyRegistrationService.class,
                new Intent(app, FireBaseKeyRegistrationService.class)).create().handleIntent();
    }

    private static Store.DeviceToken serverToken(String token) {
        Store store = TestBackend.start().state();
        synchronized (store) {
            for (Store.DeviceToken d : store.deviceTokens()) {
                if (token.equals(d.token)) return d;
            }
        }
        return null;
    }

    @Test
    public void newTokenIsStoredThenRegisteredOnce() {
        TestBackend.signIn("alice.morgan@clinic.example", "Provider#2024");
        UserSession session = ConsensusApplication.getInstance().getUserSecurePreferences();
        // nanoTime makes it unlikely that the token matches one already in the store.
        String token = "fcm-" + System.nanoTime();
        Robolectric.buildService(AppFirebaseMessagingService.class).create().get().onNewToken(token);
        assertEquals(token, session.getFcmToken());
        assertFalse(session.isFcmTokenRegistered());

        runRegistration();
        // The registration answer arrives later, so the test waits for the session flag before
        // reading the store.
        TestBackend.await(session::isFcmTokenRegistered);
        Store.DeviceToken registered = serverToken(token);
        assertEquals(1, registered.accountId);
        assertEquals("2", registered.type);
        assertEquals("2", registered.memberType);
        assertTrue(registered.uuid != null && !registered.uuid.isEmpty());

        // Once registered, a newer token is not sent again.
        String newer = token + "-2";
        // Writing the token directly, rather than through onNewToken, leaves it unsent while the
        // flag is still set.
        session.setFcmToken(newer);
        runRegistration();
        // Nothing happens when no token is sent, so the test lets a second of real time pass
        // before checking the store.
        long settled = System.currentTimeMillis() + 1000;
        TestBackend.await(() -> System.currentTimeMillis() > settled);
        assertEquals(null, serverToken(newer));

        // A token that the messaging service reports as new is sent again.
        String rotated = token + "-3";
        Robolectric.buildService(AppFirebaseMessagingService.class).create().get().onNewToken(rotated);
        runRegistration();
        TestBackend.await(() -> serverToken(rotated) != null);

        // Without a network the flag is cleared, so the next run sends the token again.
        ConnectivityManager connectivity = ConsensusApplication.getInstance().getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        runRegistration();
        assertFalse(session.isFcmTokenRegistered());
    }
}
