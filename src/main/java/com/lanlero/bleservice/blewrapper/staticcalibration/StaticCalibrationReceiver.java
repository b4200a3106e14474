/*
 * Maps four calibration status codes to four ResultListener callbacks: D to onSuccess, C to
 * onWarning, B to onInfo and A to onFailed. Each helper reads the same status string from the
 * Bundle. It passes true when the status is exactly "00" and false for any other non-null status,
 * and calls nothing when the Bundle or the status is missing. The code is matched before the
 * listener is checked, so after clearListener the helpers still run but deliver nothing.
 */
package com.lanlero.bleservice.blewrapper.staticcalibration;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import app.ble.scan.BleConstants;
import app.ble.scan.ResultListener;

public final class StaticCalibrationReceiver extends ResultReceiver {
    /**
     * Set in the constructor and set to null by clearListener; each helper copies it into a local
     * before use.
     */
    private ResultListener listener;

    public StaticCalibrationReceiver(Handler handler, ResultListener listener) {
        super(handler);
        this.listener = listener;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);
        // Checked in the order D, C, B, A, so the first matching constant decides which helper
        // runs.
        if (resultCode == BleConstants.StatusCodes.INSTANCE.getON_CALIBRATE_TROPHY_D()) {
            handleCalibrationD(resultData);
        } else if (resultCode == BleConstants.StatusCodes.INSTANCE.getON_CALIBRATE_TROPHY_C()) {
            handleCalibrationC(resultData);
        } else if (resultCode == BleConstants.StatusCodes.INSTANCE.getON_CALIBRATE_TROPHY_B()) {
            handleCalibrationB(resultData);
        } else if (resultCode == BleConstants.StatusCodes.INSTANCE.getON_CALIBRATE_TROPHY_A()) {
            handleCalibrationA(resultData);
        }

    }

    private void handleCalibrationA(Bundle resultData) {
        // A null Bundle, or a Bundle without the key, leaves status null, and then neither branch
        // below fires.
        String status = resultData != null
                ? resultData.getString("com.lanlero.action.BLE_ACTION_START_STATIC_CALIBRATION")
                : null;
        ResultListener listener = this.listener;
        // For example, "00" gives onFailed(true, "00"), "03" gives onFailed(false, "03"), and a
        // missing status gives no call.
        if ("00".equals(status)) {
            if (listener != null) {
                listener.onFailed(true, status);
            }
        } else if (status != null) {
            if (listener != null) {
                listener.onFailed(false, status);
            }
        }
    }

    private void handleCalibrationB(Bundle resultData) {
        String status = resultData != null
                ? resultData.getString("com.lanlero.action.BLE_ACTION_START_STATIC_CALIBRATION")
                : null;
        ResultListener listener = this.listener;
        // Same true/false rule as handleCalibrationA, delivered through onInfo.
        if ("00".equals(status)) {
            if (listener != null) {
                listener.onInfo(true, status);
            }
        } else if (status != null) {
            if (listener != null) {
                listener.onInfo(false, status);
            }
        }
    }

    private void handleCalibrationC(Bundle resultData) {
        String status = resultData != null
                ? resultData.getString("com.lanlero.action.BLE_ACTION_START_STATIC_CALIBRATION")
                : null;
        ResultListener listener = this.listener;
        // Same true/false rule, delivered through onWarning.
        if ("00".equals(status)) {
            if (listener != null) {
                listener.onWarning(true, status);
            }
        } else if (status != null) {
            if (listener != null) {
                listener.onWarning(false, status);
            }
        }
    }

    private void handleCalibrationD(Bundle resultData) {
        String status = resultData != null
                ? resultData.getString("com.lanlero.action.BLE_ACTION_START_STATIC_CALIBRATION")
                : null;
        ResultListener listener = this.listener;
        // Same true/false rule, delivered through onSuccess.
        if ("00".equals(status)) {
            if (listener != null) {
                listener.onSuccess(true, status);
            }
        } else if (status != null) {
            if (listener != null) {
                listener.onSuccess(false, status);
            }
        }
    }

    /**
     * Stops all later callbacks; the receiver itself stays registered with whoever holds it.
     */
    public final void clearListener() {
        listener = null;
    }

}
