/*
 * Runs one Bluetooth LE device scan at a time and reports found devices to a ScanListener. onError
 * stores the listener and onComplete starts a scan, using the adapter's LeScanCallback below SDK
 * 21 and BluetoothLeScanner otherwise. Each start clears the found-device set, restarts any scan
 * in progress and schedules stopScan after 10 000 ms. stopScan clears scanInProgress and tells the
 * listener the scan finished.
 */
package app.ble.scan;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class BleScanner implements Callback {
    private final String tag = BleScanner.class.getSimpleName();

    private ScanListener listener;
    /**
     * Devices seen since the last start. The SDK-below-21 callback uses it to report each device
     * once, and onComplete empties it.
     */
    private Set<BluetoothDevice> foundDevices;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothLeScanner bluetoothLeScanner;
    private Handler handler;
    private Runnable stopScanTask;
    private Handler platformStopHandler;
    private final Runnable platformStopTask = () -> stopScanning();
    private BluetoothAdapter.LeScanCallback leScanCallback;
    private ScanCallback scanCallback;
    /**
     * While false, each start schedules the 10 000 ms stopScanTask; stopScan resets it to false.
     */
    private boolean keepScanning = false;
    /**
     * Guards stopScan so the listener gets onScanFinished once per started scan; a second stopScan
     * does nothing.
     */
    private boolean scanInProgress = false;

    public BleScanner(Activity activity) {

        this.stopScanTask = () -> BleScanner.this.onScanTimeout();

        this.leScanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice device, int i, byte[] bytes) {
                Log.d(tag, "Device discovered name: " + device.getName());
                Log.d(tag, "Device discovered address: " + device.getAddress());
                if (!BleScanner.this.foundDevices.contains(device)) {
                    Log.d(tag, "device: " + device.getName() + ", " + device.getAddress());
                    if (listener != null) {
                        listener.onDeviceFound(device);
                    }
                    BleScanner.this.foundDevices.add(device);
                }
            }
        };
        this.scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                super.onScanResult(callbackType, result);
                if (listener != null) {
                    Log.d(tag, "Device discovered name: " + result.getDevice().getName());
                    Log.d(tag, "Device discovered address: " + result.getDevice().getAddress());
                    listener.onDeviceFound(result.getDevice());
                }
                // Reports every result, repeats included; the set still keeps one entry per
                // device.
                BleScanner.this.foundDevices.add(result.getDevice());
            }
        };
        // The default adapter is read once; the scanner is fetched again at each start.
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        this.foundDevices = new HashSet<>();
        this.bluetoothLeScanner = this.bluetoothAdapter.getBluetoothLeScanner();
    }

    @Override
    public void onError(ScanListener onDeviceFoundListener) {
        this.listener = onDeviceFoundListener;
    }

    @Override
    public void onComplete() {
        if (this.bluetoothAdapter.isEnabled()) {
            this.foundDevices.clear();
            if (scanInProgress) {
                Log.d(this.tag, "Scanning was in process. Stopped");
                this.setScanEnabled(false);
            }
            // Set before the restart so a later stopScan sees the scan as running.
            scanInProgress = true;
            this.bluetoothLeScanner = this.bluetoothAdapter.getBluetoothLeScanner();
            Log.d(this.tag, "Scanning started");
            this.setScanEnabled(true);
            if (this.handler != null) {
                // Replacing the handler keeps at most one pending timeout, so a restarted scan
                // gets a full 10 000 ms.
                this.handler.removeCallbacks(stopScanTask);
                handler = null;
            }
            if (!keepScanning) {
                handler = new Handler();
                this.handler.postDelayed(stopScanTask, 10000L);
            }
        } else {
            this.listener.onBluetoothDisabled();
        }
    }


    private void setScanEnabled(boolean enabled) {
        // Starting also posts a 5000 ms stop of the platform scan, replacing any earlier pending
        // one. stopScan cannot cancel it, and it leaves scanInProgress and the listener untouched.
        // onScanFinished still comes from the 10 000 ms timeout.
        if (enabled) {
            if (this.platformStopHandler != null) {
                this.platformStopHandler.removeCallbacks(this.platformStopTask);
            }
            this.platformStopHandler = new Handler();
            this.platformStopHandler.postDelayed(this.platformStopTask, 5000L);
            if (Build.VERSION.SDK_INT < 21) {
                this.bluetoothAdapter.startLeScan(this.leScanCallback);
            } else {
                ArrayList<ScanFilter> filters = new ArrayList<>();
                // Mode 2 is ScanSettings' low-latency mode; the empty filter list matches every
                // advertiser.
                ScanSettings scanSettings = (new ScanSettings.Builder()).setScanMode(2).build();
                this.bluetoothLeScanner.startScan(filters, scanSettings, this.scanCallback);
            }
        } else if (Build.VERSION.SDK_INT < 21) {
            this.bluetoothAdapter.stopLeScan(this.leScanCallback);
        } else {
            this.bluetoothLeScanner.stopScan(this.scanCallback);
        }
    }

    /**
     * Same platform calls as setScanEnabled(false), posted as platformStopTask.
     */
    private void stopScanning() {
        if (Build.VERSION.SDK_INT < 21) {
            this.bluetoothAdapter.stopLeScan(this.leScanCallback);
        } else {
            this.bluetoothLeScanner.stopScan(this.scanCallback);
        }
    }

    public void stopScan() {
        // Clears keepScanning even when no scan is running.
        keepScanning = false;
        if (scanInProgress) {
            Log.d(this.tag, "Scanning stopped");
            if (this.handler != null) {
                this.handler.removeCallbacks(stopScanTask);
                this.handler = null;
            }
            scanInProgress = false;
            this.setScanEnabled(false);
            if (this.listener != null) {
                this.listener.onScanFinished();
            }
        }
    }

    /**
     * stopScanTask body. It runs on the looper of the thread that called onComplete, since the
     * Handler was built there.
     */
    private void onScanTimeout() {
        this.stopScan();
    }
}
