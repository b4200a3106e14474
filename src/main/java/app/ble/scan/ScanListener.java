/*
 * Receives BleScanner's found devices, the end of a scan, and a disabled-adapter notice.
 */
package app.ble.scan;

import android.bluetooth.BluetoothDevice;

public interface ScanListener {
    void onDeviceFound(BluetoothDevice device);

    void onScanFinished();

    void onBluetoothDisabled();
}
