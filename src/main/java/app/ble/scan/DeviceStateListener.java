package app.ble.scan;

import kotlin.jvm.internal.Intrinsics;

/**
 * BLE link and patch events from BLEMainResultReceiver. Also known in the presenters as
 * BleEventListener, BleEventCallbacks, BleMainListener and BleStateListener. The eight optional
 * callbacks default to the Defaults helpers, so an implementer overrides only those it uses.
 */
public interface DeviceStateListener {
    void onConnected();

    void onDisconnected();

    default void onResume() {
        Defaults.ignoreEvent(this);
    }

    void onPause();

    default void onReset() {
        Defaults.ignoreVoidEvent(this);
    }

    void onScanStarted();

    default void onVisible(boolean visible) {
        Defaults.ignoreBooleanValueEvent(this, visible);
    }

    default void onEnabled(boolean enabled) {
        Defaults.ignoreBooleanEvent(this, enabled);
    }

    default void onRssiChanged(int rssi) {
        Defaults.ignoreIntEvent(this, rssi);
    }

    default void onBatteryLevel(int percent) {
        Defaults.ignoreIntValueEvent(this, percent);
    }

    void onTestStarted();

    void onTestResult(boolean passed);

    default void onSignalUpdate(int strength) {
        Defaults.ignoreCountEvent(this, strength);
    }

    default void onDeviceError(String code, String message) {
        Defaults.reportErrorEvent(this, code, message);
    }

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
