/*
 * Stand-in for the Fabric SDK's io.fabric.sdk.android.Kit (Fabric is not served by Maven Central).
 * A kit is started in-process by Fabric.with: onPreExecute, then doInBackground when that returned
 * true, then onPostExecute with its result, all on the calling thread. Nothing goes to the network.
 */
package io.fabric.sdk.android;

public abstract class Kit<Result> {

    private boolean initialized;

    /** Runs the start-up hooks once, for Fabric.with. */
    final void initialize() {
        if (initialized) {
            return;
        }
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
}
