package app.ble.scan;

import android.content.Context;

import com.crashlytics.android.CrashlyticsInitProvider;

public class CrashlyticsInitChecker implements CrashlyticsInitProvider.EnabledCheckStrategy {

    /**
     * Enabled exactly when CrashlyticsState reports data collection as enabled for this context.
     */
    @Override
    public boolean isCrashlyticsEnabled(Context context) {
        final CrashlyticsState crashlyticsState = CrashlyticsState.getInstance(context);
        return crashlyticsState.isDataCollectionEnabled();
    }
}
