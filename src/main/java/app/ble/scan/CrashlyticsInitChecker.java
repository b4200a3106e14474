package app.ble.scan;

import android.content.Context;

import com.crashlytics.android.CrashlyticsInitProvider;

import io.fabric.sdk.android.services.common.DataCollectionArbiter;

public class CrashlyticsInitChecker implements CrashlyticsInitProvider.EnabledCheckStrategy {

    /**
     * Enabled exactly when DataCollectionArbiter reports data collection as enabled for this context.
     */
    @Override
    public boolean isCrashlyticsEnabled(Context context) {
        final DataCollectionArbiter crashlyticsState = DataCollectionArbiter.getInstance(context);
        return crashlyticsState.isDataCollectionEnabled();
    }
}
