/*
 * Receives results on the sending thread, because no Handler is passed, and acts only on the reset
 * status code when a Bundle is present, reading its "data" string with "01" as the default.
 */
package com.lanlero.bleservice.blewrapper.resettracpatch;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import app.ble.scan.BleConstants;

public final class ResetTPReceiver extends ResultReceiver {

    protected ResetTPReceiver() {
        // The cast selects the ResultReceiver(Handler) constructor; a null Handler means
        // onReceiveResult is called directly.
        super((Handler) null);
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);
        if (resultCode == BleConstants.StatusCodes.INSTANCE.getON_RESET_TPATCH() && resultData != null) {
            resultData.getString("data", "01");
        }
    }

}
