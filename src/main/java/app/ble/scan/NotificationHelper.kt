/*
 * Posts device-alert notifications and builds byte payloads. The two notify methods share one
 * channel id. They differ only in which device-type codes they accept and which notification id
 * each code maps to, so a later alert with the same code replaces the earlier one. encodeRequest
 * joins a fixed prefix, the pair-reversed hex after the underscore in a characteristic id, and a
 * command from the map. All three parts are written as UTF-8 text, not as decoded hex. The
 * remaining functions convert between hex text, bytes and little-endian floats.
 */
package app.ble.scan

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import com.lanlero.hp.R
import okio.ByteString
import okio.ByteString.Companion.encodeUtf8
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

object NotificationHelper {

    fun notifyDeviceOne(
        applicationContext: Context,
        message: String,
        deviceType: String
    ) {
        val notification = NotificationCompat.Builder(
            applicationContext,
            AppConstants.NotifConstants.channelId
        )
        // With a null content intent, tapping the notification opens nothing.
        notification.setContentIntent(null)
        notification.setSmallIcon(R.drawable.ic_launcher_pat)
        notification.setContentTitle(applicationContext.getString(R.string.app_name))
        notification.setContentText(message)
        val notificationManager =
            applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelName: CharSequence =
                applicationContext.getString(R.string.app_name)
            val channel = NotificationChannel(
                AppConstants.NotifConstants.channelId,
                channelName,
                NotificationManager.IMPORTANCE_DEFAULT
            )
            // The platform allows recreating an existing channel and updates only its name and
            // description. The channel description therefore follows the latest message.
            channel.description = message
            channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            notificationManager?.createNotificationChannel(channel)
            // A code other than "00" or "01" posts nothing, but the channel above has still been
            // created.
            if (deviceType == "00") {
                notificationManager?.notify(
                    AppConstants.NotifConstants.firstAlertDevice00Id,
                    notification.build()
                )
            } else if (deviceType == "01") {
                notificationManager?.notify(
                    AppConstants.NotifConstants.firstAlertDevice01Id,
                    notification.build()
                )
            }
        } else {
            // Channels do not exist below Android 8, so the same notify calls run without one.
            if (deviceType == "00") {
                notificationManager?.notify(
                    AppConstants.NotifConstants.firstAlertDevice00Id,
                    notification.build()
                )
            } else if (deviceType == "01") {
                notificationManager?.notify(
                    AppConstants.NotifConstants.firstAlertDevice01Id,
                    notification.build()
                )
            }
        }
    }

    fun notifyDeviceTwo(
        applicationContext: Context,
        message: String,
        deviceType: String
    ) {
        val notification = NotificationCompat.Builder(
            applicationContext,
            AppConstants.NotifConstants.channelId
        )
        notification.setContentIntent(null)
        notification.setSmallIcon(R.drawable.ic_launcher_pat)
        notification.setContentTitle(applicationContext.getString(R.string.app_name))
        notification.setContentText(message)
        val notificationManager =
            applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelName: CharSequence =
                applicationContext.getString(R.string.app_name)
            val channel = NotificationChannel(
                AppConstants.NotifConstants.channelId,
                channelName,
                NotificationManager.IMPORTANCE_DEFAULT
            )
            channel.description = message
            channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            notificationManager?.createNotificationChannel(channel)
            // This method accepts "01" and "02", unlike notifyDeviceOne, which accepts "00" and
            // "01".
            if (deviceType == "01") {
                notificationManager?.notify(
                    AppConstants.NotifConstants.secondAlertDevice01Id,
                    notification.build()
                )
            } else if (deviceType == "02") {
                notificationManager?.notify(
                    AppConstants.NotifConstants.secondAlertDevice02Id,
                    notification.build()
                )
            }
        } else {
            if (deviceType == "01") {
                notificationManager?.notify(
                    AppConstants.NotifConstants.secondAlertDevice01Id,
                    notification.build()
                )
            } else if (deviceType == "02") {
                notificationManager?.notify(
                    AppConstants.NotifConstants.secondAlertDevice02Id,
                    notification.build()
                )
            }
        }
    }

    fun encodeRequest(requestMap: HashMap<String?, Any?>, characteristicId: String?): ByteArray? {
        val sendBuffer: ByteArrayOutputStream?
        try {
            val version = 1
            val customerId = "100"
            // With version 1, toHexInt gives "1", so cmd is "1001".
            val cmd = customerId + toHexInt(version)
            // A null characteristicId throws a NullPointerException here, and an id without an
            // underscore throws at deviceId[1]. Neither exception is caught below, so both leave
            // the method instead of returning null.
            val deviceId = characteristicId?.split("_")!!
            // For "x_A1B2C3" this takes "A1B2C3" and yields "C3B2A1".
            val hexKey = reverseHexPairs(deviceId[1])
            // The leading "0" pads to two digits only for values below 16: 10 gives "0a", but 16
            // gives "010". A missing or non-Int attachedLeg throws at the cast.
            val command = "0" + toHexInt(requestMap["attachedLeg"] as Int)

            val bytesCustomerId = cmd.encodeUtf8().toByteArray()
            val bytesDeviceId = hexKey.encodeUtf8().toByteArray()
            val bytesCommand = command.encodeUtf8().toByteArray()

            sendBuffer = ByteArrayOutputStream()
            sendBuffer.write(bytesCustomerId)
            sendBuffer.write(bytesDeviceId)
            sendBuffer.write(bytesCommand)

            // Example: "1001" + "C3B2A1" + "0a" gives the 12 ASCII bytes of "1001C3B2A10a".
            return sendBuffer.toByteArray()
        } catch (e: NumberFormatException) {
            Log.e("BLEUtility", "" + e.message)
        } catch (e: Resources.NotFoundException) {
            Log.e("BLEUtility", "" + e.message)
        }
        return null
    }

    fun toHexLong(dec: Long): String {
        return java.lang.Long.toHexString(dec)
    }

    fun toHexInt(dec: Int): String {
        return Integer.toHexString(dec)
    }

    fun reverseHexPairs(originalHex: String): String {
        // An odd length drops the last character: "12345" has 2 pairs and gives "3412".
        val byteArrayLength = originalHex.length / 2
        val reversedHexChars = CharArray(byteArrayLength * 2)

        for (i in 0 until byteArrayLength) {
            // Pair i goes to slot byteArrayLength-1-i. In "A1B2C3", pair 0 "A1" lands at index 4.
            val reversedIndex = (byteArrayLength - 1 - i) * 2
            val originalIndex = i * 2
            reversedHexChars[reversedIndex] = originalHex[originalIndex]
            reversedHexChars[reversedIndex + 1] = originalHex[originalIndex + 1]
        }
        return String(reversedHexChars)
    }

    fun hexToBytes(hex: String): ByteString {
        // An odd length fails here with IllegalArgumentException. A non-hex character fails later,
        // in decodeHexDigit.
        require(hex.length % 2 == 0) { "Unexpected hex string: $hex" }

        val result = ByteArray(hex.length / 2)
        for (i in result.indices) {
            // The high digit is shifted 4 bits left: "FF" gives 240 + 15 = 255, which toByte
            // stores as -1.
            val d1 = decodeHexDigit(hex[i * 2]) shl 4
            val d2 = decodeHexDigit(hex[i * 2 + 1])
            result[i] = (d1 + d2).toByte()
        }

        return ByteString.of(*result)
    }

    private fun decodeHexDigit(c: Char): Int {
        return when (c) {
            in '0'..'9' -> c - '0'
            in 'a'..'f' -> c - 'a' + 10
            in 'A'..'F' -> c - 'A' + 10
            else -> throw IllegalArgumentException("Unexpected hex digit: $c")
        }
    }


    /**
     * Float to 4 bytes Little Endian Byte Array
     */

    fun floatToLittleEndianBytes(value: Float): ByteArray {
        // Example: 1.0f is 0x3F800000, so the returned array is 00 00 80 3F.
        val byteBuffer = ByteBuffer.allocate(4) // Float is 4 bytes

        // Set the byte order to Little Endian
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN)

        // Put the float into the byte buffer
        byteBuffer.putFloat(value)

        // Get the bytes as a little-endian byte array
        return byteBuffer.array()
    }

}
