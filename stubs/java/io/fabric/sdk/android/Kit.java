/*
 * Stand-in for the Fabric SDK's io.fabric.sdk.android.Kit (Fabric is not served by Maven Central).
 * A kit is started in-process by Fabric.with: onPreExecute, then doInBackground when that returned
 * true, then onPostExecute with its result, all on the calling thread. Nothing goes to the network.
 */
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit<Result> {

    private Fabric fabric;
    private Context context;
    private boolean initialized;

    /** Runs the start-up hooks once, for Fabric.with. */
    final void initialize(Context context, Fabric fabric) {
        if (initialized) {
            return;
        }
        this.context = context;
        this.fabric = fabric;
        initialized = true;
        if (onPreExecute()) {
            onPostExecute(doInBackground());
        }
    }

    /** Returning false skips doInBackground and onPostExecute. */
    protected boolean onPreExecute() {
        return true;
    }

    protected abstract Result doInBackground();

    protected void onPostExecute(Result result) {
    }

    public abstract String getIdentifier();

    public abstract String getVersion();

    /** The application context given to Fabric.with, or null before it ran. */
    public Context getContext() {
        return context;
    }

    public Fabric getFabric() {
        return fabric;
    }

    public boolean isInitialized() {
        return initialized;
    }
}
