/*
 * Posts one high-importance notification that launches notifyIntent as an activity when tapped and
 * clears itself. On Android O and later it first registers the channel, naming it with the title
 * and describing it with the message, since notifications there need a channel. Older versions
 * build the notification directly. Both branches set the same icon, title and expandable message
 * text.
 */
package app.ble.scan

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import androidx.core.app.NotificationCompat
import com.lanlero.hp.R

object NotificationHelper2{
    /**
     * Every call posts under this one ID, so a new notification replaces the one still shown
     * instead of adding another.
     */
    private var notificationId = 2909
    public fun showNotification(applicationContext:Context , message:String, notifyIntent:Intent , title:String) {
        val notificationManager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Importance is only applied through the channel on O and later.
        val importance: Int = NotificationManager.IMPORTANCE_HIGH
        //create a pending intent, so when user taps the notification, it would launch the app
        val pendingIntent = PendingIntent.getActivity(applicationContext, 0, notifyIntent,
                PendingIntent.FLAG_UPDATE_CURRENT)
        //build notification
        val builder = NotificationCompat.Builder(applicationContext, BleConstants.NotifConstants.instance.channelId)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Re-creating an existing channel ID updates only its name and description; the
            // importance set by the first call stays.
            val channel = NotificationChannel(BleConstants.NotifConstants.instance.channelId,title, importance)
            channel.description = message
            channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            notificationManager!!.createNotificationChannel(channel)
            builder.setContentIntent(pendingIntent)
                    .setSmallIcon(R.drawable.ic_launcher_pat)
                    .setLargeIcon(BitmapFactory.decodeResource(applicationContext.resources,R.drawable.ic_launcher_pat))
                    .setTicker(message)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setStyle(NotificationCompat.BigTextStyle().bigText(message))
                    .setAutoCancel(true)
                    .setDefaults(-1)
        } else {
            // The pre-O chain differs only in setting no ticker. The -1 passed to setDefaults
            // equals DEFAULT_ALL, asking for default sound, vibration and lights.
            builder.setContentIntent(pendingIntent)
                    .setSmallIcon(R.drawable.ic_launcher_pat)
                    .setLargeIcon(BitmapFactory.decodeResource(applicationContext.resources,R.drawable.ic_launcher_pat))
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setStyle(NotificationCompat.BigTextStyle().bigText(message))
                    .setContentText(message)
                    .setDefaults(-1)
        }
        //build the notification object
        val notification = builder.build()
        //finally display notification
        notificationManager.notify(notificationId, notification)
    }
}
