package app.ble.scan;

public interface DeviceStateListener {
    void onConnected();

    void onDisconnected();

    void onResume();

    void onPause();

    void onReset();

    void onScanStarted();

    void onVisible(boolean visible);

    void onEnabled(boolean enabled);

    void onRssiChanged(int rssi);

    void onBatteryLevel(int percent);

    void onTestStarted();

    void onTestResult(boolean passed);

    void onSignalUpdate(int strength);

    void onDeviceError(String code, String message);

    // Default implementation for optional callbacks
    final class Defaults {
        public static void ignoreEvent(DeviceStateListener l) {}
        public static void ignoreBooleanEvent(DeviceStateListener l, boolean v) {}
        public static void ignoreIntEvent(DeviceStateListener l, int v) {}
        /**
         * Throws if deviceType or reason is null, and otherwise does nothing.
         */
        public static void reportErrorEvent(DeviceStateListener l, String deviceType, String reason) {
            Intrinsics.checkNotNullParameter(deviceType, "deviceType"); Intrinsics.checkNotNullParameter(reason, "reason");
        }
        public static void ignoreVoidEvent(DeviceStateListener l) {}
        public static void ignoreBooleanValueEvent(DeviceStateListener l, boolean v) {}
        public static void ignoreIntValueEvent(DeviceStateListener l, int v) {}
        public static void ignoreCountEvent(DeviceStateListener l, int v) {}
    }
}
