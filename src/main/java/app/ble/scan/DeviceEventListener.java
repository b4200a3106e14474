package app.ble.scan;

/**
 * Dynamic-calibration callbacks from DynamicCalibrationReceiver: tibia present (onToggled), the
 * two calibration stages (onConnectionChanged, onScanChanged), stop (onPowerChanged), progress
 * and the start reply (onStatus).
 */
public interface DeviceEventListener {
    void onToggled(boolean enabled);

    void onScanChanged(boolean visible);

    void onPowerChanged(boolean powerOn);

    void onConnectionChanged(boolean connected);

    void onProgress(int progress);

    void onStatus(boolean visible, String message);
}
