/*
 * Stores per-provider integer values in an encrypted preferences file through SecurePreferences.
 * The constructor derives an AES key from the device serial and a fixed string with 10000
 * iterations, then opens the file. Each value is stored under the provider prefix followed by the
 * caller's ID.
 */
package app.ble.scan;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.securepreferences.SecurePreferences;
import com.tozny.crypto.android.AesCbcWithIntegrity;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class SecureSettings {

    private final String logTag;

    private final Context context;
    private final String prefsFileName;
    private final String secureKey;
    private SecurePreferences securePrefs;
    private final String providerIdPrefix;
   private final String midLevelProviderName;

    public SecureSettings(@NotNull Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context=context;
        this.logTag="HPSecuredShared";
        this.prefsFileName="hp_app_settings_secured";
        this.secureKey="YOUR_PREFS_PASSWORD";
        this.providerIdPrefix="PROVIDER_ID";
        this.midLevelProviderName="MidLevelProvider";
        try {
            // Because the key depends on Build.SERIAL, stored values decrypt only with a key
            // derived from the same serial value.
            AesCbcWithIntegrity.SecretKeys key2 = AesCbcWithIntegrity.generateKeyFromPassword(Build.SERIAL, this.secureKey, 10000);
            this.securePrefs = new SecurePreferences(this.context, key2, this.prefsFileName);
        } catch (Exception ex) {
            Log.e(this.logTag, ex.getMessage());
        }
    }

    public final void setMidLevelValue(int value,@NotNull String midLevelID) {
        Intrinsics.checkNotNullParameter(midLevelID, "midLevelID");
        SecurePreferences.Editor editor = this.securePrefs.edit();
        editor.putInt(this.providerIdPrefix + midLevelID, value);
        // apply returns before the write reaches disk.
        editor.apply();
    }

    public final int getMidLevelValue(@NotNull String midLevelID) {
        Intrinsics.checkNotNullParameter(midLevelID, "midLevelID");
        String key = this.providerIdPrefix + midLevelID;
        int value=0;
        // An absent key yields 0, the same as a stored 0, so callers cannot tell the two apart.
        if(securePrefs.contains(key)){
           value = this.securePrefs.getInt(key, 0);
       }
        return value;
    }
}
