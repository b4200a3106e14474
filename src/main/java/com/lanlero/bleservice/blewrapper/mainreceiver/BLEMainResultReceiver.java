/*
 * Delivers each status code sent by the BLE service as one DeviceStateListener call, on the thread
 * of the Handler given to the constructor. The code is compared in a fixed order against values
 * from BleConstants.StatusCodes and two literal codes, and the first match wins. Some branches
 * pass an int, boolean or string read from the result Bundle, and three codes go through private
 * helpers that turn string extras into a device error or a true/false flag. Every path reads the
 * same listener field, which clearListener sets to null.
 */
package com.lanlero.bleservice.blewrapper.mainreceiver;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import app.ble.scan.BleConstants;
import app.ble.scan.DeviceStateListener;

/**
 * Turns result codes from the BLE service into DeviceStateListener calls. Codes that match no branch
 * are ignored, and nothing is delivered once clearListener has run.
 */
public final class BLEMainResultReceiver extends ResultReceiver {
    /**
     * Set once in the constructor and set to null by clearListener; there is no setter to attach a
     * listener again.
     */
    private DeviceStateListener listener;

    public BLEMainResultReceiver(Handler handler, DeviceStateListener listener) {
        // ResultReceiver posts onReceiveResult to this Handler's thread when it is non-null; with
        // null, the call runs directly on the thread that sent the result.
        super(handler);
        this.listener = listener;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);
        // Copied into a local so that a clearListener on another thread between the null check and
        // the call cannot leave a null reference to invoke.
        DeviceStateListener listener = this.listener;
        if (listener != null) {
            // The branches are tested top to bottom, so if two codes ever had the same value, the
            // earlier branch would take it.
            if (resultCode == BleConstants.StatusCodes.INSTANCE.getBT_DISCONNECTED()) {
                listener.onDisconnected();
            } else if (resultCode == BleConstants.StatusCodes.INSTANCE.getBT_CONNECTED()) {
                listener.onConnected();
            } else if (resultCode == 103) {
                // scan started
                listener.onScanStarted();
            } else if (resultCode == 102) {
                // test started
                listener.onTestStarted();
            } else if (resultCode == BleConstants.StatusCodes.INSTANCE.getBT_BATTERY_VALUE_READ()) {
                // Needs a non-null Bundle; a missing "battery" key reads as 0.
                listener.onBatteryLevel(resultData.getInt("battery"));
            } else if (resultCode == BleConstants.StatusCodes.INSTANCE.getON_RSSI_CHANGED()) {
                listener.onRssiChanged(resultData.getInt("com.lanlero.action.key.BT_RSSI_VALUE_READ"));
            } else if (resultCode == BleConstants.StatusCodes.INSTANCE.getON_SIGNAL_UPDATE()) {
                // Reads the same "battery" key as the battery-level branch, so a missing key also
                // gives 0.
                listener.onSignalUpdate(resultData.getInt("battery"));
            } else if (resultCode == BleConstants.StatusCodes.INSTANCE.getON_TEST_PAUSED()) {
                listener.onPause();
            } else if (resultCode == BleConstants.StatusCodes.INSTANCE.getON_RESET()) {
                listener.onReset();
            } else if (resultCode == BleConstants.StatusCodes.INSTANCE.getON_TEST_STOPPED()) {
                // A missing "data" key reads as false.
                listener.onTestResult(resultData.getBoolean("data"));
            } else if (resultCode == BleConstants.StatusCodes.INSTANCE.getON_TEST_RESUMED()) {
                listener.onResume();
            } else if (resultCode == BleConstants.StatusCodes.INSTANCE.getON_TPTYPE_CHECK()) {
                handleTpTypeResult(resultData);
            } else if (resultCode == BleConstants.StatusCodes.INSTANCE.getON_TIBIA_AVALUE()) {
                handleTibiaInfoA(resultData);
            } else if (resultCode == BleConstants.StatusCodes.INSTANCE.getON_TIBIA_BVALUE()) {
                handleTibiaInfoB(resultData);
            }
        }
    }

    /**
     * Missing "TPType" or "reason" values are passed as empty strings, so the listener never
     * receives null from here.
     */
    private void handleTpTypeResult(Bundle it) {
        String tpType = it.getString("TPType", "");
        String reason = it.getString("reason", "");
        DeviceStateListener listener = this.listener;
        if (listener != null) {
            listener.onDeviceError(tpType, reason);
        }
    }

    private void handleTibiaInfoA(Bundle it) {
        // Only the exact string "01" gives true; "1", "00", any other value or a missing key
        // (defaulted to "") gives false.
        if ("01".equals(it.getString("com.lanlero.action.BLE_ACTION_GET_TIBIA_INFO", ""))) {
            DeviceStateListener listener = this.listener;
            if (listener != null) {
                listener.onEnabled(true);
            }
        } else {
            DeviceStateListener listener = this.listener;
            if (listener != null) {
                listener.onEnabled(false);
            }
        }
    }

    private void handleTibiaInfoB(Bundle it) {
        // Uses the same extra key and the same "01" rule as handleTibiaInfoA, but reports
        // visibility instead of enabled state.
        if ("01".equals(it.getString("com.lanlero.action.BLE_ACTION_GET_TIBIA_INFO", ""))) {
            DeviceStateListener listener = this.listener;
            if (listener != null) {
                listener.onVisible(true);
            }
        } else {
            DeviceStateListener listener = this.listener;
            if (listener != null) {
                listener.onVisible(false);
            }
        }
    }

    /**
     * After this call every later result is dropped silently, including any already queued on the
     * Handler.
     */
    public final void clearListener() {
        listener = null;
    }

}
