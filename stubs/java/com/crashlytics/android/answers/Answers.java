/*
 * Stand-in for Crashlytics' com.crashlytics.android.answers.Answers kit (Crashlytics is not served by Maven
 * Central). A plain local kit: Fabric.with starts it in-process; it does no background work and sends
 * nothing.
 */
package com.crashlytics.android.answers;

import io.fabric.sdk.android.Kit;

public class Answers extends Kit<Void> {

    @Override
    protected Void doInBackground() {
        return null;
    }

    @Override
    public String getIdentifier() {
        return "com.crashlytics.sdk.android:answers";
    }

    @Override
    public String getVersion() {
        return "1.4.7.32";
    }
}
