package app.ble.scan;

/**
 * Device enable, visibility, power, connection and progress callbacks.
 */
public interface DeviceEventListener {
    void onEnabled(boolean enabled);

    void onVisible(boolean visible);

    void onPowerChanged(boolean powerOn);

    void onConnectionChanged(boolean connected);

    void onProgress(int progress);

    void onStatus(boolean visible, String message);
}
