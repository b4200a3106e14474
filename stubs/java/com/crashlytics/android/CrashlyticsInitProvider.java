/*
 * Stand-in for Crashlytics' com.crashlytics.android.CrashlyticsInitProvider (Crashlytics is not served
 * by Maven Central). Only its nested strategy interface is used: it decides whether Crashlytics may
 * start for a context.
 */
package com.crashlytics.android;

import android.content.Context;

public class CrashlyticsInitProvider {

    public interface EnabledCheckStrategy {

        boolean isCrashlyticsEnabled(Context context);
    }
}
