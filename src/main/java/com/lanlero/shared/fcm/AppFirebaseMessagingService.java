/*
 * Handles Firebase Cloud Messaging callbacks by turning incoming messages into notifications and
 * saving refreshed tokens to the user session. Messages are handled only when the app-id check
 * passes. A reminder type in the "text" field gets a fixed reminder notification, and any other
 * payload is shown with its own title and text. Both kinds open ProviderDashboardActivity with
 * extras. Token refresh writes to the same UserSession that the registration service later reads.
 */
package com.lanlero.shared.fcm;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lanlero.core.ConsensusApplication;
import com.lanlero.features.healthprovider.dashboard.ProviderDashboardActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import kotlin.jvm.internal.Intrinsics;
import app.ble.scan.NotificationHelper2;
import app.ble.scan.UserSession;

public final class AppFirebaseMessagingService extends FirebaseMessagingService {
    private final String logTag = AppFirebaseMessagingService.class.getSimpleName();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Compares the provider app id with this build's app id
        if (remoteMessage != null && Intrinsics.areEqual((Object) "com.lanlero.hp", (Object) "com.lanlero.patient")) {
            // The reminder type comes from the same "text" key that later supplies the message
            // body, so a body of exactly "pain", "wound", "both" or "medication" is treated as a
            // reminder.
            String messageType = ((String) remoteMessage.getData().get("text"));
            Log.e(this.logTag, messageType);
            if (Intrinsics.areEqual((Object) messageType, (Object) "pain") || Intrinsics.areEqual((Object) messageType, (Object) "wound") || Intrinsics.areEqual((Object) messageType, (Object) "both") || Intrinsics.areEqual((Object) messageType, (Object) "medication")) {
                Context context = this;
                Intent intent = new Intent(context, ProviderDashboardActivity.class);
                // The dashboard receives the reminder type under the "reminderType" extra rather
                // than as message extras.
                intent.putExtra("reminderType", messageType);
                intent.setFlags(872448000);

                NotificationHelper2.INSTANCE.showNotification(context, "Tap to update application reminder", intent, "TracPatch Reminder Update");
                // Returning here keeps the generic notification below from also firing for a
                // reminder.
                return;

            }
            String title = (String) remoteMessage.getData().get("title");
            String messageText = (String) remoteMessage.getData().get("text");

            Context context = (Context) this;
            Intent intent = new Intent(context, ProviderDashboardActivity.class);
            // Title and body go to the dashboard as separate extras so it can show the provider's
            // message.
            intent.putExtra("hpMessageTitle", title);
            intent.putExtra("hpMessage", messageText);
            intent.setFlags(872448000);


            NotificationHelper2 notificationHelper = NotificationHelper2.INSTANCE;
            // A payload missing either "text" or "title" throws here, so no notification is shown
            // for it.
            if (messageText == null) {
                Intrinsics.throwNpe();
            }
            if (title == null) {
                Intrinsics.throwNpe();
            }
            notificationHelper.showNotification(context, messageText, intent, title);
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // A null token is ignored. The token is stored and marked unregistered here;
        // FireBaseKeyRegistrationService reads it back to send it to the server.
        if (token != null) {
            Log.e("FIREBASE-TOKEN", "New token received");
            ConsensusApplication application = ConsensusApplication.Companion.getInstance();
            // Throws before any token is saved if the application instance is unavailable.
            if (application == null) {
                Intrinsics.throwNpe();
            }
            UserSession userSecurePreferences = application.getUserSecurePreferences();
            userSecurePreferences.setFcmToken(token);
            userSecurePreferences.setFcmTokenRegistered(false);
        }
    }
}
