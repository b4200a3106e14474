package app.ble.scan;

/**
 * App-wide constants. NotifConstants holds the channel and the fixed ids of the patch alert
 * notifications: one id per patch for detach alerts (notifyDeviceOne, patch "00"/"01") and one
 * per patch for fallen alerts (notifyDeviceTwo, patch "01"/"02"), so a new alert replaces the
 * previous one of the same kind for the same patch.
 */
public final class AppConstants {

    private AppConstants() {
    }

    public static final class NotifConstants {
        public static final String channelId = "trac_patch_alerts";
        public static final int firstAlertDevice00Id = 1001;
        public static final int firstAlertDevice01Id = 1002;
        public static final int secondAlertDevice01Id = 1003;
        public static final int secondAlertDevice02Id = 1004;

        private NotifConstants() {
        }
    }
}
