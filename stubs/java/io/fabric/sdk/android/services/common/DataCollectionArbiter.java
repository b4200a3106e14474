/*
 * Stand-in for the Fabric SDK's io.fabric.sdk.android.services.common.DataCollectionArbiter (Fabric is
 * not served by Maven Central). Data collection is on unless the app's manifest sets the
 * meta-data "firebase_crashlytics_collection_enabled" to false.
 */
package io.fabric.sdk.android.services.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class DataCollectionArbiter {

    private static final String COLLECTION_ENABLED_KEY = "firebase_crashlytics_collection_enabled";
    private static DataCollectionArbiter instance;

    private final boolean dataCollectionEnabled;

    private DataCollectionArbiter(Context context) {
        boolean enabled = true;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.containsKey(COLLECTION_ENABLED_KEY)) {
                enabled = metaData.getBoolean(COLLECTION_ENABLED_KEY);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package keeps the default: enabled.
        }
        dataCollectionEnabled = enabled;
    }

    /** One instance, read from the first context given. */
    public static synchronized DataCollectionArbiter getInstance(Context context) {
        if (instance == null) {
            instance = new DataCollectionArbiter(context);
        }
        return instance;
    }

    public boolean isDataCollectionEnabled() {
        return dataCollectionEnabled;
    }
}
