package app.ble.scan;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Patterns;

/**
 * Device and input helpers used when requests are built.
 */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    /**
     * True when the text is not an e-mail address.
     */
    public static boolean isInvalidEmail(String email) {
        return !Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * The device's ANDROID_ID, sent as the device UUID.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The app's version name from its package info, or "" when it cannot be read.
     */
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
