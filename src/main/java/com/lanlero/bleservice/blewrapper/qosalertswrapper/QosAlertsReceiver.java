/*
 * Turns every result from the service, whatever its code or Bundle, into a single onRefresh call
 * on a StatusNotifier, until clearListener sets the notifier to null.
 */
package com.lanlero.bleservice.blewrapper.qosalertswrapper;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import app.ble.scan.StatusNotifier;

public final class QosAlertsReceiver extends ResultReceiver {
    private StatusNotifier listener;

    public QosAlertsReceiver(Handler handler, StatusNotifier listener) {
        super(handler);
        this.listener = listener;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);
        // Local copy so a concurrent clearListener cannot null the field between the check and the
        // call.
        StatusNotifier listener = this.listener;
        if (listener != null) {
            listener.onRefresh();
        }
    }

    public final void clearListener() {
        listener = null;
    }

}
