/*
 * Turns the numeric result of an email job into a boolean for a SendEmailTaskListener: code 1
 * reports success and any other code reports failure. Once unregisterReceiver has cleared the
 * listener, later results are dropped.
 */
package com.lanlero.shared.sendemail;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

public final class EmailResultReceiver extends ResultReceiver {
    private SendEmailTaskListener sendEmailCallback;

    @Override
    protected void onReceiveResult(int code, Bundle resultData) {
        super.onReceiveResult(code, resultData);

        // Only code 1 counts as sent; SendEmailIntentService sends 2 on failure, and any
        // unexpected code is also reported as failure.
        if (code != 1) {
            if (sendEmailCallback != null) {
                sendEmailCallback.onEmailSent(false);
            }
        } else {
            if (sendEmailCallback != null) {
                sendEmailCallback.onEmailSent(true);
            }
        }
    }

    /**
     * Call when the listener goes away; a result that arrives afterwards finds the listener null
     * and is ignored.
     */
    public final void unregisterReceiver() {
        sendEmailCallback = (SendEmailTaskListener) null;
    }

    public EmailResultReceiver(Handler handler, SendEmailTaskListener sendEmailCallback) {
        super(handler);
        this.sendEmailCallback = sendEmailCallback;
    }
}
