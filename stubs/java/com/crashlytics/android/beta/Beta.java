/*
 * Stand-in for Crashlytics' com.crashlytics.android.beta.Beta kit (Crashlytics is not served by Maven
 * Central). A plain local kit: Fabric.with starts it in-process; it does no background work and sends
 * nothing.
 */
package com.crashlytics.android.beta;

import io.fabric.sdk.android.Kit;

public class Beta extends Kit<Void> {

    @Override
    protected Void doInBackground() {
        return null;
    }

    @Override
    public String getIdentifier() {
        return "com.crashlytics.sdk.android:beta";
    }

    @Override
    public String getVersion() {
        return "1.2.10.27";
    }
}
