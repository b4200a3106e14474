/*
 * Runs a started Android service that scans for a Bluetooth LE device whose advertised name equals
 * the stored femur name, connects to it over GATT and acts as a two-way bridge between app screens
 * and that device. Screens send start intents carrying an action string and ResultReceiver extras.
 * onStartCommand stores the receivers, and handleCommand turns the action into a hex command
 * written through BleOperations. Device replies arrive in gattCallback.onCharacteristicChanged,
 * are routed by hex prefix to handle* methods, and are returned as Bundles through
 * sendDataToReceiver. The shared connectionState (102 or 103) decides whether commands are sent.
 * initialize() must succeed, which needs Bluetooth on and a saved femur name, before any scan or
 * connection happens, and every disconnect schedules initialize() again.
 */
package com.lanlero.bleservice

import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.ResultReceiver
import android.util.Log

import com.lanlero.core.ConsensusApplication
import com.lanlero.hp.R
import com.lanlero.models.qosalerts.QosSensorsModel
import com.lanlero.shared.sendemail.SendEmailRunnableThread

import okio.ByteString

import java.lang.reflect.Method
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

import app.ble.scan.BleConstants
import app.ble.scan.BleOperations
import app.ble.scan.BleUtils
import app.ble.scan.Logger
import app.ble.scan.NotificationHelper
import app.ble.scan.UserSession

/**
 * Holds all BLE, scan, sensor and receiver state as mutable fields; GATT callbacks, scan
 * callbacks, main-thread handlers and executor threads all read and write these same fields.
 */
class BLEManagerService : Service() {
    private val TAG = BLEManagerService::class.java.simpleName
    /**
     * disconnectGatt() and onBluetoothOff() set this and the adapter to null, so the next
     * initialize() fetches both again from the system service.
     */
    private var bluetoothManager: BluetoothManager? = null
    private var bluetoothAdapter: BluetoothAdapter? = null
    /**
     * Scan results are compared to this by exact string equality, so a null or mismatched name
     * means no device is ever connected; tibiaName is only logged and cleared.
     */
    private var femurName: String? = null
    private var tibiaName: String? = null
    /**
     * The single GATT client; each command and timer callback checks it for null at the moment it
     * runs, because disconnects null it from other threads and callbacks.
     */
    private var gatt: BluetoothGatt? = null
    private var bleDevice: BluetoothDevice? = null
    private var dataModel: UserSession? = null
    /**
     * Each receiver field is replaced only when a later start intent carries a non-null extra
     * under its key; otherwise the receiver registered earlier keeps getting results.
     */
    private var mainReceiver: ResultReceiver? = null
    private var configureReceiver: ResultReceiver? = null
    private var faultsReceiver: ResultReceiver? = null
    private var dynamicCalibrationReceiver: ResultReceiver? = null
    private var staticCalibrationReceiver: ResultReceiver? = null
    private var romReceiver: ResultReceiver? = null
    private var qosReceiver: ResultReceiver? = null
    private var dataUploadReceiver: ResultReceiver? = null
    private var dataUploadAckReceiver: ResultReceiver? = null
    private var bleScanner: BluetoothLeScanner? = null
    private var scanSettings: ScanSettings? = null
    private var scanFilters: MutableList<ScanFilter>? = null
    private var scanTimer: CountDownTimer? = null
    private var sensorManager: SensorManager? = null
    private var logger: Logger = Logger.getOrCreate()
    /**
     * bluetoothOff() (100) while the adapter is off and bluetoothOn() (101) once it is on.
     * startScanning() does nothing unless it is bluetoothOn().
     */
    private var btState = BleConstants.StatusCodes.bluetoothOff()
    /**
     * Set to the command string when a command arrives with the scan-and-connect key; three
     * seconds after services are discovered a non-empty value produces pendingCommandReady for the
     * main receiver and is then cleared.
     */
    private var pendingData = ""
    private var lastCommand = ""
    /**
     * Created together by handleDisconnectEvent and shut down either by a tibia-info reply with
     * status "01" or by the 20 second disconnect task itself.
     */
    private var disconnectExecutor: ScheduledExecutorService? = null
    private var keepAliveExecutor: ScheduledExecutorService? = null
    private var continueDataUpload = false
    /**
     * Set to "09" for a femur start and "0A" for a tibia start of static calibration, and sent
     * with every accelerometer sample written by sensorListener.
     */
    private var calibrationCode = ""
    /**
     * Bound to the main looper; handleCommand posts sensorTimeoutRunnable on it so the
     * accelerometer stream stops at the latest 80 s after a static calibration start.
     */
    private val sensorTimeoutHandler = Handler(Looper.getMainLooper())
    private val sensorTimeoutRunnable = Runnable { unregisterSensorListener() }

    companion object {
        // 102: disconnected, 103: services discovered
        private var connectionState = 102
        /**
         * Lives in the companion object, so every instance of the service in the process shares
         * one value, and other classes can read it or force it.
         */
        fun getConnectionState(): Int {
            return connectionState
        }

        fun setConnectionState(connectionState: Int) {
            BLEManagerService.connectionState = connectionState
        }
    }

    /**
     * Binding is not supported; clients talk to the service only through start intents and get
     * answers through the ResultReceivers those intents carry.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * A null intent only happens when the system restarts the service after it was killed; then it
     * only re-initializes and asks to stay sticky, while normal starts return START_NOT_STICKY.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        logger.info(TAG, "BLEService onStartCommand()" + this.hashCode())
        if (intent == null) {
            initialize()
            return START_STICKY
        }

        // Receivers are stored before the command runs, so replies to this command already go to
        // any receivers this same intent supplies.
        registerReceivers(intent)

        /* Get command key/action */
        val action = intent.getStringExtra("com.lanlero.action.BLE_ACTION_KEY")
        logger.logToTracPatchFile(TAG, "Action: $action")
        // Runs for every action, including the stop action, which matches no branch in
        // handleCommand and so only causes side effects when it carries the scan-and-connect key.
        action?.let { handleCommand(it, intent) }

        // The timer is cancelled before disconnecting so its onFinish cannot restart scanning;
        // disconnectGatt() also clears the adapter and names before stopSelf() is requested.
        if (action != null && action.equals("com.lanlero.action.stopforeground")) {
            logger.logToTracPatchFile(TAG, "*****Received Stop Foreground Intent*****")
            scanTimer?.cancel()
            disconnectGatt()
            stopSelf()
        }

        // This check uses intent.action rather than the action extra; after disconnectGatt() sets
        // connectionState to 102, the initialize() call below can start a fresh scan if Bluetooth
        // is on and a femur name is saved.
        if (intent.action == "com.lanlero.action.DISCONNECT_DEVICE_ACTION") {
            logger.logToTracPatchFile(TAG, "*****Received Stop Foreground Intent*****")
            scanTimer?.cancel()
            stopScanning()
            disconnectGatt()
        }

        // Every start intent that reaches here re-runs initialize(), which is cheap when
        // everything is already cached and connected, and starts a scan when disconnected.
        initialize()
        return START_NOT_STICKY
    }

    /**
     * The adapter state receiver is registered once per service instance here and removed only in
     * unregisterReceivers() from onDestroy().
     */
    override fun onCreate() {
        super.onCreate()
        logger.logToTracPatchFile(TAG, "New Service Initiated...")
        registerReceiver(
            bluetoothStateReceiver,
            IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
        )
        handleStartIntent()
    }

    private fun handleStartIntent() {
        logger.logToTracPatchFile(TAG, "*****Received Start Service Intent(" + Build.VERSION.SDK_INT + ")*****")
        initialize()
    }


    /**
     * Walks a chain of preconditions and stops at the first one that fails: user preferences,
     * sensor manager, Bluetooth manager, adapter, adapter enabled, non-empty femur name. Cached
     * objects are reused. Example: with Bluetooth off it only reports bluetoothOff and returns;
     * when STATE_ON arrives later, bluetoothStateReceiver calls this again and scanning starts.
     */
    private fun initialize() {
        // Throws if ConsensusApplication.getInstance() is null, because of the !! operator.
        if (dataModel == null) {
            dataModel =
                ConsensusApplication.getInstance()!!.userSecurePreferences
        }
        if (sensorManager == null) sensorManager =
            getSystemService(Context.SENSOR_SERVICE) as SensorManager
        if (bluetoothManager == null) {
            bluetoothManager =
                getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
            // A null system service or adapter stops the service, because nothing else here can
            // work without them.
            if (bluetoothManager == null) {
                logger.logToTracPatchFile(TAG, "----Unable to initialize BluetoothManager.----")
                stopSelf()
                return
            }
        }
        if (bluetoothAdapter == null) {
            bluetoothAdapter = bluetoothManager?.adapter
            if (bluetoothAdapter == null) {
                logger.logToTracPatchFile(TAG, "----Unable to obtain a BluetoothAdapter.----")
                stopSelf()
                return
            }
        }
        // With the adapter disabled, btState is set to off and the main receiver is told; no scan
        // is started, so startScanning() never runs in this state from here.
        if (!bluetoothAdapter!!.isEnabled) {
            btState = BleConstants.StatusCodes.bluetoothOff()
            val btBundle = Bundle()
            sendDataToReceiver(mainReceiver, BleConstants.StatusCodes.bluetoothOff(), btBundle)
            return
        } else {
            btState = BleConstants.StatusCodes.bluetoothOn()
        }
        // Both names are read again on each call because disconnectGatt() and onBluetoothOff()
        // clear them.
        femurName = dataModel!!.trackpatchOne
        tibiaName = dataModel!!.trackpatchTwo
        // A missing or empty femur name stops the service, since scan results could never match
        // it.
        if (femurName == null) {
            stopSelf()
            return
        } else if (femurName!!.isEmpty()) {
            stopSelf()
            return
        }

        // Initializes BLE scanning and settings.
        bleScanner = bluetoothAdapter!!.bluetoothLeScanner
        if (scanSettings == null) {
            scanSettings = ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_BALANCED).build()
        }
        if (scanFilters == null) {
            // An empty filter list lets startScan report every advertising device; filtering
            // happens by name inside the scan callbacks.
            scanFilters = ArrayList()
        }

        // Scanning is started only while disconnected or with no client; calling this while
        // connected (103 with a client) changes nothing beyond the cached lookups.
        if (connectionState == 102 || gatt == null) {
            connectionState = 102
            scanTimer = buildScanTimer()
            updateScanning(true)
        }
    }

    /**
     * With enable true it starts a scan and a new timer only when connectionState is 102; any
     * other call, including enable true while connected, stops scanning.
     */
    private fun updateScanning(enable: Boolean) {
        // if we are enabling scan AND if we are not currently connected
        if (enable && connectionState == 102) {
            startScanning()
            scanTimer = buildScanTimer()
            scanTimer!!.start()
        } else {
            stopScanning()
        }
    }

    /**
     * Each timer lasts scanDuration and on finish shortens the next window by 5 s while still
     * disconnected. Trace from 60000: windows of 60, 55, 50 ... 15 and 10 s run back to back,
     * which is 11 windows and 385 s in all. When the 10 s window ends, 10000 is not above 10000,
     * so scanning stops and scanDuration returns to 60000 until initialize() or a disconnect
     * starts a new cycle.
     */
    private fun buildScanTimer(): CountDownTimer {
        return object : CountDownTimer(scanDuration, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                logger.logToTracPatchFile(TAG, "---->Scan Timer is running...")
            }

            override fun onFinish() {
                if (scanDuration > 10000 && getConnectionState() == 102) {
                    stopScanning()
                    // Pauses the thread running this callback for 200 ms between stopping and
                    // restarting the scan.
                    Thread.sleep(200)
                    startScanning()
                    scanDuration = scanDuration - 5000
                    // The running timer is cancelled and dropped before a new one is built, so
                    // only one timer drives the next window.
                    if (scanTimer != null) {
                        scanTimer!!.cancel()
                        scanTimer = null
                    }
                    scanTimer = buildScanTimer()
                    scanTimer!!.start()
                } else {
                    // Also reached when a connection has been made (connectionState no longer
                    // 102), which ends scanning and resets the window for the next cycle.
                    stopScanning()
                    scanDuration = 60000
                }
            }
        }
    }

    /**
     * Stops any current scan first, so a repeated call restarts scanning instead of adding a
     * second scan on the same callback; nothing starts unless btState is bluetoothOn().
     */
    @Suppress("deprecation")
    private fun startScanning() {
        stopScanning()
        if (btState == BleConstants.StatusCodes.bluetoothOn()) {
            logger.logToTracPatchFile(TAG, "--->Scanning for the Femur...$femurName")
            logger.logToTracPatchFile(TAG, "--->Associated Tibia...$tibiaName")
            // Devices below Lollipop have no BluetoothLeScanner, so the older adapter-level LE
            // scan with leScanCallback is used there; stopScanning() uses the same split.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                bluetoothAdapter?.startLeScan(leScanCallback)
            } else {
                bleScanner?.startScan(scanFilters, scanSettings, scanCallback)
            }
        } else {
            logger.logToTracPatchFile(TAG, "---->BT is off can't start scanning...")
        }
    }

    /**
     * Null adapter or scanner makes the stop call do nothing, which happens after disconnectGatt()
     * cleared the adapter.
     */
    @Suppress("deprecation")
    private fun stopScanning() {
        logger.logToTracPatchFile(TAG, "---->Stop scanning for the device...")
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            bluetoothAdapter?.stopLeScan(leScanCallback)
        } else {
            bleScanner?.stopScan(scanCallback)
        }
    }

    /**
     * Matching rules for the legacy scan path: devices without a name are skipped, a name equal to
     * femurName closes any existing client and then connects.
     */
    @Suppress("deprecation")
    private val leScanCallback =
        BluetoothAdapter.LeScanCallback { device, rssi, scanRecord ->
            logger.logToTracPatchFile(TAG, "result: " + device.name)
            if (device.name != null) {
                if (device.name == femurName) {
                    logger.logToTracPatchFile(
                        TAG,
                        "*****Connect to Device: " + device.name + "*****"
                    )

                    if (gatt != null) {
                        gatt!!.disconnect()
                        gatt!!.close()
                        gatt = null
                    }
                    connectToDevice(device)
                }
            }
        }

    /**
     * Same name matching as leScanCallback; a later result for the same name that arrives before
     * scanning has fully stopped closes the current client and connects again.
     */
    private val scanCallback: ScanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            val device = result.device
            if (device != null) {
                if (device.name != null) {
                    if (device.name == femurName) {
                        logger.logToTracPatchFile(
                            TAG,
                            "*****Connect to Device: " + device.name + "*****"
                        )

                        if (gatt != null) {
                            gatt!!.disconnect()
                            gatt!!.close()
                            gatt = null
                        }
                        connectToDevice(device)
                    }
                }
            }
        }

        // scanSettings sets no report delay, so results come one at a time through onScanResult
        // and batches need no handling.
        override fun onBatchScanResults(results: List<ScanResult>) {
        }

        // A failure is only logged; the scan timer keeps running, and its onFinish stops and
        // restarts the scan.
        override fun onScanFailed(errorCode: Int) {
            logger.logToTracPatchFile(TAG, "*****onScanFailed->Error Code: $errorCode*****")
        }
    }

    /**
     * Connects to the GATT server hosted on the Bluetooth LE device. The connection result
     * is reported asynchronously through the
     * `BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)`
     * callback.
     *
     * @param device The device
     */
    fun connectToDevice(device: BluetoothDevice) {
        // Passing false always stops scanning, whatever the connection state, before the
        // connection attempt begins.
        updateScanning(false)
        try {
            scanTimer?.cancel()
        } catch (e: Exception) {
        }
        // Resets the window so that the next scan cycle, after a later disconnect, starts from a
        // full 60 s.
        scanDuration = 60000
        logger.logToTracPatchFile(TAG, "*****Connecting to: " + device.name + "*****")
        if (gatt == null) {
            bleDevice = device
            // autoConnect false makes this a direct attempt that ends in a disconnect callback if
            // it fails. The returned client is stored so disconnectGatt() can close it.
            // connectionState stays 102 until onServicesDiscovered(), so until then every command
            // returns early.
            gatt = bleDevice?.connectGatt(this, false, gattCallback)
        } else {
            // disconnectGatt() also clears femurName, the manager and the adapter and sets 102, so
            // these stay cleared after this reconnect until initialize() runs again.
            disconnectGatt()
            bleDevice = device
            gatt = bleDevice?.connectGatt(this, false, gattCallback)
        }
    }

    /**
     * Ends the connection and clears the cached names, adapter and manager, so the next
     * initialize() reloads them from preferences and system services; connectionState returns to
     * 102, which blocks commands.
     */
    private fun disconnectGatt() {
        logger.logToTracPatchFile(TAG, "Disconnecting from BLE Service....")
        gatt?.disconnect()
        gatt?.close()
        gatt = null
        connectionState = 102
        bluetoothManager = null
        bluetoothAdapter = null
        tibiaName = null
        femurName = null
        bleDevice = null
    }

    /* Callback for GATT events from the connected device. */
    private val gattCallback = object : BluetoothGattCallback() {
        // On connect it starts service discovery, and connectionState stays 102 until
        // onServicesDiscovered succeeds. Status 8 is handled as a disconnect even when newState
        // still reports connected.
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                logger.logToTracPatchFile(
                    TAG,
                    "Connected to GATT server, Device Name->" + gatt.device.name
                )
                logger.logToTracPatchFile(
                    TAG,
                    "Attempting to start service discovery: " + gatt.discoverServices()
                )
                try {
                    scanTimer!!.cancel()
                } catch (e: Exception) {
                }
                updateScanning(false)
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status == 8) {
                // status 8 is the GATT connection timeout
                logger.logToTracPatchFile(
                    TAG,
                    "**********Disconnected from GATT server.:" + this@BLEManagerService.gatt + "**********"
                )
                // Signal strength is zeroed and 102 is sent to the main receiver with an empty
                // bundle before the client is closed.
                dataModel!!.setDeviceSignalStrength(0)
                connectionState = 102
                val sendBundle = Bundle()
                sendDataToReceiver(mainReceiver, connectionState, sendBundle)
                disconnectGatt()
                // Re-initializes after 500 ms on the main thread, which starts a new scan cycle if
                // Bluetooth is on and a femur name is saved, so the service keeps looking for the
                // device after every drop.
                Handler(Looper.getMainLooper()).postDelayed({ initialize() }, 500)

                // QoS alert state is reset and the accelerometer listener removed, so a static
                // calibration in progress stops streaming angles.
                QosSensorsModel.getInstance().resetAlerts()
                unregisterSensorListener()
            }
        }

        // On success the steps run in this order: an RSSI read, then enabling data notifications,
        // whose descriptor write continues in onDescriptorWrite, then the delayed pending-command
        // check, and last 103 is set and sent. A failed discovery only logs, so connectionState
        // stays 102 and commands keep being dropped.
        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            super.onServicesDiscovered(gatt, status)
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // The service's gatt field is assigned here again, and commands need it to be
                // non-null.
                this@BLEManagerService.gatt = gatt
                gatt.readRemoteRssi() // updates dataModel.setDeviceSignalStrength in onReadRemoteRssi
                logger.logToTracPatchFile(TAG, "Services Discovered...Enabling notification")
                BleOperations.enableDataNotifications(gatt)
                // Three seconds later, if a command had been stored while disconnected, the main
                // receiver gets pendingCommandReady with data=true; the stored command is not
                // written to the device here.
                Handler(Looper.getMainLooper()).postDelayed({
                    if (pendingData.isNotEmpty()) {
                        val intent = Bundle()
                        intent.putBoolean("data", true)
                        sendDataToReceiver(
                            mainReceiver,
                            BleConstants.StatusCodes.pendingCommandReady(),
                            intent
                        )
                        pendingData = ""
                    }
                }, 3000)
                connectionState = 103
                val b = Bundle()
                sendDataToReceiver(mainReceiver, connectionState, b)
            } else {
                logger.logToTracPatchFile(
                    TAG,
                    "*****Error discovering the GATT service: $status*****"
                )
            }
        }

        // Notification setup is chained: a successful descriptor write on the data characteristic
        // triggers enabling alert notifications, and a descriptor write on the alert
        // characteristic triggers a characteristic read. Android GATT runs one operation at a
        // time, so each step waits for the previous callback.
        override fun onDescriptorWrite(
            gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor,
            status: Int
        ) {
            super.onDescriptorWrite(gatt, descriptor, status)
            logger.logToTracPatchFile(TAG, "*****onDescriptorWrite: $status*****")
            val isAlert =
                BleConstants.UuidConstants.dataCharacteristic().toString() == descriptor.characteristic.uuid.toString()
            if (status == BluetoothGatt.GATT_SUCCESS && isAlert) {
                BleOperations.enableAlertNotifications(gatt)
            }
            val isRead =
                BleConstants.UuidConstants.alertCharacteristic().toString() == descriptor.characteristic.uuid.toString()
            if (isRead) {
                logger.logToTracPatchFile(
                    TAG, "Firmware: onCharacteristicRead "
                            + BleOperations.readCharacteristic(gatt)
                )
            }
        }

        // A successful read whose UUID equals BleOperations.toUuid(0x2A26) has its raw bytes
        // decoded as UTF-8 and saved as tpFirmwareVersion; every successful read then re-sends 103
        // to the main receiver.
        override fun onCharacteristicRead(
            gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic,
            status: Int
        ) {
            super.onCharacteristicRead(gatt, characteristic, status)
            logger.logToTracPatchFile(TAG, "*****onCharacteristicRead: $status*****")
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (characteristic.uuid.toString() == BleOperations
                        .toUuid(0x2A26).toString()
                ) {
                    val isUtf8 = Charsets.UTF_8
                    val value = characteristic.value
                    dataModel!!.tpFirmwareVersion = String(value, isUtf8)
                }
                connectionState = 103
                val sb = Bundle()
                sendDataToReceiver(mainReceiver, connectionState, sb)
            }
        }


        // characteristic.value holds the bytes just written, which are shown in hex. When they
        // equal "1301", either writeCurrentTime is scheduled 1 s later or dataUploadComplete is
        // reported. The write status is not checked before this branch.
        override fun onCharacteristicWrite(
            gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic,
            status: Int
        ) {
            super.onCharacteristicWrite(gatt, characteristic, status)
            val commandTx = BleUtils.toHex(characteristic.value)
            logger.logToTracPatchFile(TAG, "TX(Command): $commandTx")
            if (commandTx == "1301") {
                logger.logToTracPatchFile(TAG, "isContinueDataUpload: $continueDataUpload")
                if (continueDataUpload) {
                    Handler(Looper.getMainLooper()).postDelayed({
                        // The field is read when the delayed task runs, because a disconnect in
                        // the meantime may have set it to null.
                        val serviceGatt = this@BLEManagerService.gatt
                        if (serviceGatt != null) {
                            BleOperations.writeCurrentTime(serviceGatt)
                        }
                    }, 1000)
                } else {
                    val b = Bundle()
                    sendDataToReceiver(
                        dataUploadReceiver, BleConstants.StatusCodes.dataUploadComplete(), b
                    )
                    logger.logToTracPatchFile(TAG, "Data Upload Complete.")
                }
            }
        }


        // Replies are routed by the hex prefix of the notified value. A "3F" value is checked
        // first for any characteristic: the exact value "3F00000000" is dropped, and any other
        // value goes to the faults receiver with result code 1, starts an email thread and
        // returns. None of the data-characteristic prefixes below is a prefix of another, so at
        // most one branch handles a given value.
        override fun onCharacteristicChanged(
            gatt: BluetoothGatt,
            characteristic: BluetoothGattCharacteristic
        ) {
            super.onCharacteristicChanged(gatt, characteristic)
            val respHex =
                BleUtils.toHex(characteristic.value)
            // Faults Command Response
            if (respHex == "3F00000000") return else if (respHex.startsWith("3F")) {
                val intent = Bundle()
                intent.putString("com.lanlero.action.GET_FAULTS_RECEIVER_KEY", respHex)
                sendDataToReceiver(faultsReceiver, 1, intent)
                sendEmail(respHex)
                return
            }

            if (characteristic.uuid == BleConstants.UuidConstants.dataCharacteristic()) {
                if (respHex.startsWith("2017")) {
                    // Takes the last two hex characters, the final byte; Math.max keeps substring
                    // valid for values shorter than two characters. Example: "201705" gives "05",
                    // which handleUploadStatus reports as an upload error.
                    val statusHex = respHex.substring(Math.max(respHex.length - 2, 0))
                    handleUploadStatus(statusHex)
                }

                // Battery Status Response From Femur
                if (respHex.startsWith("2100")) {
                    // The final byte, for example "64" from "210064", is converted by
                    // BleUtils.hexToInt and sent under the key battery with the femurBattery code.
                    val batteryHex = respHex.substring(Math.max(respHex.length - 2, 0))
                    val code = BleConstants.StatusCodes.femurBattery()
                    val b = Bundle()
                    b.putInt("battery", BleUtils.hexToInt(batteryHex))
                    sendDataToReceiver(mainReceiver, code, b)
                    logger.logToTracPatchFile(TAG, "--->Tibia Battery status RX: $respHex")
                }

                // Battery Status Response From Tibia
                if (respHex.startsWith("2101")) {
                    val battery = respHex.substring(Math.max(respHex.length - 2, 0))
                    val code = BleConstants.StatusCodes.tibiaBattery()
                    val b = Bundle()
                    b.putInt("battery", BleUtils.hexToInt(battery))
                    sendDataToReceiver(mainReceiver, code, b)
                    val commandTx = NotificationHelper
                        .hexToBytes("1700")
                    BleOperations
                        .writeTpData(gatt, commandTx.toByteArray())
                }

                //Activate Device Response
                if (respHex.startsWith("2010")) {
                    sendActivateDevices(respHex)
                    logger.logToTracPatchFile(TAG, "--->Activate device response RX: $respHex")
                }

                //Ge Femur info response
                if (respHex.startsWith("3300")) {
                    logger.logToTracPatchFile(TAG, "--->Get Femur info response RX: $respHex")
                }

                //Ge Tibia info response
                if (respHex.startsWith("3301")) {
                    handleTibiaInfo(respHex)
                    logger.logToTracPatchFile(TAG, "--->Get Tibia info response RX: $respHex")
                }

                //Start Dynamic calibration command response
                if (respHex.startsWith("201F")) {
                    handleCalibrationStart(respHex)
                    logger.logToTracPatchFile(
                        TAG,
                        "--->Start Dynamic calibration command response RX: $respHex"
                    )
                }

                //Stop Dynamic calibration command response
                if (respHex.startsWith("200E")) {
                    handleCalibrationStop(respHex)
                }

                //Dynamic calibration progress
                if (respHex.startsWith("3A") || respHex.startsWith("3201") || respHex.startsWith("3202")) {
                    handleDynamicCalibrationProgress(respHex)
                    logger.logToTracPatchFile(
                        TAG,
                        "--->3A/3201/3202: Dynamic calibration progress RX: $respHex"
                    )
                }

                //Femur Static Calibration started
                if (respHex.startsWith("201B")) {
                    handleFemurCalibrationStart(respHex)
                    logger.logToTracPatchFile(TAG, "--->Femur Static Calibration started RX: $respHex")
                }

                //Tibia Static Calibration started
                if (respHex.startsWith("201D")) {
                    handleTibiaCalibrationStart(respHex)
                    logger.logToTracPatchFile(TAG, "--->Tibia Static Calibration started RX: $respHex")
                }

                //Femur/Tibia Static Calibration complete
                if (respHex.startsWith("30") || respHex.startsWith("31")) {
                    handleCalibrationComplete(respHex)
                    logger.logToTracPatchFile(
                        TAG,
                        "--->Femur/Tibia Static Calibration complete RX: $respHex"
                    )
                }

                //Start Exercise command response
                if (respHex.startsWith("2015")) {
                    handleRomStart(respHex)
                    logger.logToTracPatchFile(TAG, "--->Start Exercise command response RX: $respHex")
                }

                //Stop Exercise command response
                if (respHex.startsWith("2016")) {
                    handleRomStop(respHex)
                    logger.logToTracPatchFile(TAG, "--->Stop Exercise command response RX: $respHex")
                }
                // ROM packets are parsed by BleUtils.parseRomData and sent as a Parcelable to the
                // ROM receiver without any status check.
                if (respHex.startsWith("2A")) {
                    handleRomData(respHex)
                }
                if (respHex.startsWith("2011")) {
                    handleSetDateTime(respHex)
                    logger.logToTracPatchFile(TAG, "--->Set Date Time Command response RX: $respHex")
                }
                if (respHex.startsWith("2014")) {
                    logger.logToTracPatchFile(
                        TAG,
                        "--->Start Data Upload Command response RX: $respHex"
                    )
                }
                if (respHex.startsWith("22") || respHex.startsWith("23") || respHex.startsWith("25") || respHex.startsWith(
                        "34"
                    )
                ) {
                    logger.logToTracPatchFile(TAG, "--->Start Data Upload Packet RX: $respHex")
                }
                if (respHex.startsWith("2013")) {
                    logger.logToTracPatchFile(TAG, "--->Data Upload ACK Complete RX: $respHex")
                }
                // The final byte of a "200C", "3701" or "3700" reply drives the upload
                // acknowledgement handlers below; only "00" and "05" have special handling.
                if (respHex.startsWith("200C")) {
                    val dataHex = respHex.substring(Math.max(respHex.length - 2, 0))
                    handleDataUploadResponse(dataHex)
                }
                if (respHex.startsWith("3701")) {
                    val data = respHex.substring(Math.max(respHex.length - 2, 0))
                    handleDataUploadEnd(data)
                }
                if (respHex.startsWith("3700")) {
                    val data = respHex.substring(Math.max(respHex.length - 2, 0))
                    handleUploadOk(data)
                }
                if (respHex.startsWith("3E")) {
                    logger.logToTracPatchFile(TAG, "--->Diagnostic Channel RX: $respHex")
                }
            }

            // Every alert notification also starts an RSSI read, so signal strength is refreshed
            // whenever the device sends an alert.
            if (characteristic.uuid == BleConstants.UuidConstants.alertCharacteristic()) {
                gatt.readRemoteRssi() // updates dataModel setDeviceSignalStrength in onReadRemoteRssi
                logger.logToTracPatchFile(TAG, "ALERT Characteristics Notification---> RX: $respHex")

                // Status Received
                if (respHex.startsWith("35")) {
                    val b = Bundle()
                    sendDataToReceiver(mainReceiver, BleConstants.StatusCodes.statusReceived(), b)
                }

                //ATTACHMENT/DETACH NOTIFICATION FROM TP RECEIVED
                if (respHex.startsWith("36")) {
                    handleTpAttachment(respHex)
                    logger.logToTracPatchFile(
                        TAG,
                        "ALERT Characteristics ADP Detached/Attached---> RX: $respHex"
                    )
                }

                /*
             * DISCONNECT EVENT NOTIFICATION RECEIVED
             * 37 - LEADER ID - DISCONNECT BLUE */
                if (respHex.startsWith("37")) {
                    handleDisconnectEvent(respHex)
                    logger.logToTracPatchFile(
                        TAG,
                        "ALERT Characteristics Blue(Tibia) Disconnected---> RX: $respHex"
                    )
                }
                //IMU SENSORS CLOSED LOOP NOTIFICATION RECEIVED
                if (respHex.startsWith("38")) {
                    handleSensorStatus(respHex)
                    logger.logToTracPatchFile(
                        TAG,
                        "ALERT Characteristics IMU Sensor QoS Event---> RX: $respHex"
                    )
                }

                //FALLEN NOTIFICATION RECEIVED
                if (respHex.startsWith("39")) {
                    handleFallen(respHex)
                    logger.logToTracPatchFile(TAG, "ALERT Characteristics---> RX: $respHex")
                }
            }
        }


        // The read status is not checked; the RSSI value is stored in preferences and sent to the
        // main receiver under BT_RSSI_VALUE_READ.
        override fun onReadRemoteRssi(gatt: BluetoothGatt, rssi: Int, status: Int) {
            super.onReadRemoteRssi(gatt, rssi, status)
            logger.logToTracPatchFile(TAG, "--->onReadRemoteRssi: $rssi")
            dataModel!!.setDeviceSignalStrength(rssi)
            val intent = Bundle()
            intent.putInt("com.lanlero.action.key.BT_RSSI_VALUE_READ", rssi)
            sendDataToReceiver(
                mainReceiver, BleConstants.StatusCodes.rssiRead(), intent
            )
        }
    }

    // Device listener when Bluetooth is turned on or off
    private val bluetoothStateReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // EXTRA_STATE defaults to -1, which matches no branch. STATE_OFF tears the connection down
        // through onBluetoothOff() and sets 102. STATE_ON sets btState before calling
        // initialize(), which re-checks isEnabled itself.
        override fun onReceive(context: Context, intent: Intent) {
            var intentAction: Int
            var sendBundle: Bundle
            val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)
            when (state) {
                BluetoothAdapter.STATE_OFF -> {
                    onBluetoothOff()
                    connectionState = 102
                }
                BluetoothAdapter.STATE_TURNING_OFF -> logger.logToTracPatchFile(
                    TAG, "STATE_TURNING_OFF"
                )
                BluetoothAdapter.STATE_ON -> {
                    btState = BleConstants.StatusCodes.bluetoothOn()
                    logger.logToTracPatchFile(TAG, "BLUETOOTH STATE ON")
                    intentAction = BleConstants.StatusCodes.bluetoothOn()
                    sendBundle = Bundle()
                    sendDataToReceiver(mainReceiver, intentAction, sendBundle)
                    initialize()
                }
                BluetoothAdapter.STATE_TURNING_ON -> logger.logToTracPatchFile(
                    TAG, "STATE_TURNING_ON"
                )
            }
        }
    }

    /**
     * Reports bluetoothOff, then, if a client exists, disconnects, refreshes its cache, closes it
     * and sends 102; the references are cleared only in the delayed task one second later.
     */
    private fun onBluetoothOff() {
        QosSensorsModel.getInstance().resetAlerts()
        val b = Bundle()
        btState = BleConstants.StatusCodes.bluetoothOff()
        logger.logToTracPatchFile(TAG, "BLUETOOTH STATE OFF")
        sendDataToReceiver(mainReceiver, BleConstants.StatusCodes.bluetoothOff(), b)
        // refresh is called before close(). The gatt field stays set for one more second, until the
        // delayed reset nulls it along with the other references.
        if (gatt != null) {
            gatt!!.disconnect()
            // Calls the non-public refresh() method of BluetoothGatt by reflection; its result is
            // ignored here.
            refreshGatt(gatt)
            gatt!!.close()
            logger.logToTracPatchFile(TAG, "BLUETOOTH STATE OFF")
            sendDataToReceiver(mainReceiver, 102, b)
            Handler(Looper.getMainLooper()).postDelayed({
                bluetoothManager = null
                bluetoothAdapter = null
                femurName = null
                tibiaName = null
                gatt = null
            }, 1000)
        }
    }

    /**
     * Returns true only when the reflected refresh() call exists and itself returns true; a
     * missing method or a failed invoke is caught, logged and gives false.
     */
    private fun refreshGatt(gatt: BluetoothGatt?): Boolean {
        if (gatt == null) {
            return false
        }
        try {
            val localMethod: Method = gatt.javaClass.getMethod("refresh")
            if (localMethod != null) {
                return if (localMethod.invoke(gatt, *arrayOfNulls<Any>(0)) as Boolean) {
                    true
                } else false
            }
        } catch (localException: java.lang.Exception) {
            Log.e(TAG, "An exception occured while refreshing device")
        }
        return false
    }


    /**
     * While registered, every accelerometer event is turned into three values and written to the
     * device with calibrationCode; events of other sensor types are ignored.
     */
    private val sensorListener = object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent) {
            val sensor = event.sensor
            if (sensor.type == Sensor.TYPE_ACCELEROMETER) {
                if (event.values.clone() != null) {
                    // Android reports accelerometer values in m/s², so dividing each axis by 9.806
                    // gives roughly multiples of g; a phone lying flat gives about 0, 0 and 1.
                    val xAxis = event.values[0] / 9.806
                    val yAxis = event.values[1] / 9.806
                    val zAxis = event.values[2] / 9.806
                    val valueList = ArrayList<Float>()
                    valueList.add(xAxis.toFloat())
                    valueList.add(yAxis.toFloat())
                    valueList.add(zAxis.toFloat())
                    // The client is checked on each event, so samples are dropped without error
                    // after a disconnect until the listener is removed.
                    if (gatt != null) {
                        BleOperations.writeAngles(gatt!!, valueList, calibrationCode)
                    }
                }
            }
        }

        override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}
    }

    /**
     * Each known extra key is looked up; a key that is absent or null leaves the previously stored
     * receiver in place rather than clearing it.
     */
    private fun registerReceivers(intent: Intent) {
        logger.logToTracPatchFile(TAG, "Register For Receiver: $intent")
        if (intent.getParcelableExtra<ResultReceiver?>("com.lanlero.action.MAIN_RESULT_RECEIVER_KEY") != null) {
            mainReceiver =
                intent.getParcelableExtra("com.lanlero.action.MAIN_RESULT_RECEIVER_KEY")
        }
        if (intent.getParcelableExtra<ResultReceiver?>("com.lanlero.action.CONFIGURE_SCREEN_RECEIVER_KEY") != null) {
            configureReceiver =
                intent.getParcelableExtra("com.lanlero.action.CONFIGURE_SCREEN_RECEIVER_KEY")
        }
        if (intent.getParcelableExtra<ResultReceiver?>("com.lanlero.action.GET_FAULTS_RECEIVER_KEY") != null) {
            faultsReceiver =
                intent.getParcelableExtra("com.lanlero.action.GET_FAULTS_RECEIVER_KEY")
        }
        if (intent.getParcelableExtra<ResultReceiver?>("com.lanlero.action.DYNAMC_CALIBRATION_RECEIVER_KEY") != null) {
            dynamicCalibrationReceiver =
                intent.getParcelableExtra("com.lanlero.action.DYNAMC_CALIBRATION_RECEIVER_KEY")
        }
        if (intent.getParcelableExtra<ResultReceiver?>("com.lanlero.action.STATIC_CALIBRATION_RECEIVER_KEY") != null) {
            staticCalibrationReceiver =
                intent.getParcelableExtra("com.lanlero.action.STATIC_CALIBRATION_RECEIVER_KEY")
        }
        if (intent.getParcelableExtra<ResultReceiver?>("com.lanlero.action.ROM_RECEIVER_KEY") != null) {
            romReceiver =
                intent.getParcelableExtra("com.lanlero.action.ROM_RECEIVER_KEY")
        }
        if (intent.getParcelableExtra<ResultReceiver?>("com.lanlero.action.QOS_ALERT_KEY") != null) {
            qosReceiver = intent.getParcelableExtra("com.lanlero.action.QOS_ALERT_KEY")
        }
        if (intent.getParcelableExtra<ResultReceiver?>("com.lanlero.action.DATA_UPLOAD_KEY") != null) {
            dataUploadReceiver =
                intent.getParcelableExtra("com.lanlero.action.DATA_UPLOAD_KEY")
        }
        if (intent.getParcelableExtra<ResultReceiver?>("com.lanlero.action.DATA_UPLOAD_KEY") != null) {
            dataUploadAckReceiver =
                intent.getParcelableExtra("com.lanlero.action.DATA_UPLOAD_KEY")
        }
    }

    /**
     * Empty commands are ignored. With the scan-and-connect key, initialize() runs and the command
     * is stored in pendingData. Then every command is dropped while connectionState is 102,
     * including that stored one when no connection exists yet. Accepted commands are written only
     * if a client exists.
     */
    private fun handleCommand(command: String, intent: Intent?) {
        if (command.isNotEmpty()) {
            //Check if command contain a Scan/connect key
            if (intent?.getStringExtra("com.lanlero.action.key.BT_SCAN_AND_CONNECT_KEY") != null) {
                initialize()
                pendingData = command
            }
            if (connectionState == 102) return
            lastCommand = command
            when (command) {
                "com.lanlero.action.key.BT_RSSI_VALUE_READ" -> {
                    gatt?.readRemoteRssi()
                    logger.logToTracPatchFile(TAG, "Command Read RSSI")
                }
                /* Faults Command*/
                "com.lanlero.action.BLE_ACTION_GET_FAULTS" -> {
                    gatt?.let {
                        val commandTx = NotificationHelper
                            .hexToBytes("1C")
                        BleOperations.writeTpData(it, commandTx.toByteArray())
                    }
                }
                /* Reset Trac Patch Command*/
                "com.lanlero.action.BLE_ACTION_RESET_TRAC_PATCH" -> {
                    gatt?.let { BleOperations.startTpSequence(it) }
                }
                /* Start Dynamic Calibration Command*/
                "com.lanlero.action.BLE_ACTION_START_DYNAMIC_CALIBRATION" -> {
                    val commandTx = NotificationHelper
                        .hexToBytes("1F")
                    if (commandTx != null) {
                        gatt?.let { BleOperations.writeTpData(it, commandTx.toByteArray()) }
                    }
                }
                /* Set Date Time Command*/
                "com.lanlero.action.BLE_ACTION_SET_DATE_TIME" -> {
                    gatt?.let { BleOperations.writeCurrentTime(it) }
                }
                /* Activate Devices Command*/
                "com.lanlero.action.BLE_ACTION_ACTIVATE_DEVICES" -> {
                    // The request map from BLE_COMMAND_KEY is encoded together with the tibia name
                    // from preferences; a null encoding writes nothing.
                    val activate =
                        intent?.getSerializableExtra("com.lanlero.action.BLE_COMMAND_KEY") as HashMap<String?, Any?>
                    val txData =
                        NotificationHelper.encodeRequest(activate, dataModel?.trackpatchTwo)

                    if (txData != null) {
                        gatt?.let { BleOperations.writeTpData(it, txData) }
                    }
                }
                /* Stop Exercise Command*/
                "com.lanlero.action.BLE_ACTION_STOP_ROM" -> {
                    val commandTx = NotificationHelper
                        .hexToBytes("16")
                    if (commandTx != null) {
                        gatt?.let { BleOperations.writeTpData(it, commandTx.toByteArray()) }
                    }
                }
                /* Stop Dynamic Calibration Command*/
                "com.lanlero.action.BLE_ACTION_STOP_DYNAMIC_CALIBRATION" -> {
                    val commandTx = NotificationHelper
                        .hexToBytes("0E")
                    if (commandTx != null) {
                        gatt?.let { BleOperations.writeTpData(it, commandTx.toByteArray()) }
                    }
                }

                /* Get Battery Status Of Boths legs Command*/
                "com.lanlero.action.key.BT_GET_DEVICES_BATTERY_STATUS" -> {
                    // Writes "1701" and also reads RSSI; the tibia reply "2101" then causes the
                    // follow-up "1700" write in onCharacteristicChanged.
                    gatt?.let {
                        val commandTx = NotificationHelper
                            .hexToBytes("1701")
                        BleOperations
                            .writeTpData(it, commandTx.toByteArray())
                        it.readRemoteRssi()
                    }
                }

                /* Start Range Of Motion Command*/
                "com.lanlero.action.BLE_ACTION_START_ROM" -> {
                    val commandTx = NotificationHelper
                        .hexToBytes("15")
                    if (commandTx != null) {
                        gatt?.let { BleOperations.writeTpData(it, commandTx.toByteArray()) }
                    }
                }

                /* Get Info Off Tibia-Blue Trac Patch Command*/
                "com.lanlero.action.BLE_ACTION_GET_TIBIA_INFO" -> {
                    val commandTx = NotificationHelper
                        .hexToBytes("0B01")
                    if (commandTx != null) {
                        gatt?.let { BleOperations.writeTpData(it, commandTx.toByteArray()) }
                    }
                }

                /* Start Data Upload Command*/
                "com.lanlero.action.BLE_ACTION_START_DATA_UPLOAD" -> {
                    val commandTx = NotificationHelper
                        .hexToBytes("14")
                    gatt?.let { BleOperations.writeTpData(it, commandTx.toByteArray()) }
                }

                /* Start Static calibrations Command*/
                "com.lanlero.action.BLE_ACTION_START_STATIC_CALIBRATION" -> {
                    var commandTx: ByteString? = null
                    // Throws if commandToStart is missing, because of the !! operator; any value
                    // other than femur or tibia leaves commandTx null and keeps the previous
                    // calibrationCode.
                    when (intent?.getStringExtra("commandToStart")!!) {
                        "femur" -> {
                            commandTx = NotificationHelper
                                .hexToBytes("1B")
                            calibrationCode = "09"
                        }
                        "tibia" -> {
                            commandTx = NotificationHelper
                                .hexToBytes("1D")
                            calibrationCode = "0A"
                        }
                    }

                    val accelerometer = sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
                    // Below Android N the accelerometer is not registered and no timeout is
                    // posted, but the start command is still written.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        sensorManager?.registerListener(
                            sensorListener, accelerometer, SensorManager.SENSOR_DELAY_FASTEST
                        )
                        // A timeout still pending from an earlier calibration is replaced, so the
                        // 80 s limit counts from this start.
                        sensorTimeoutHandler.removeCallbacks(sensorTimeoutRunnable)
                        sensorTimeoutHandler.postDelayed(sensorTimeoutRunnable, 80000)
                    }
                    gatt?.let {
                        BleOperations.writeTpData(it, if (commandTx == null) null else commandTx.toByteArray())
                    }
                }


            }
        }
    }

    /**
     * The status is the tenth byte, characters 18 to 20, so the reply must hold at least 20 hex
     * characters or substring throws. Status "01" stops both the 20 s disconnect countdown and the
     * 5 s keep-alive polling from handleDisconnectEvent. The "01" or "00" result goes to both the
     * dynamic calibration and main receivers.
     */
    private fun handleTibiaInfo(respHex: String) {
        val intent = Bundle()
        val status = respHex.substring(18, 20)
        if (status == "01") {
            intent.putString("com.lanlero.action.BLE_ACTION_GET_TIBIA_INFO", "01")
            if (disconnectExecutor?.isShutdown == false) {
                disconnectExecutor?.shutdownNow()
                disconnectExecutor = null
            }

            if (keepAliveExecutor?.isShutdown == false) {
                keepAliveExecutor?.shutdownNow()
                keepAliveExecutor = null
            }
        } else {
            intent.putString("com.lanlero.action.BLE_ACTION_GET_TIBIA_INFO", "00")
        }
        sendDataToReceiver(
            dynamicCalibrationReceiver, BleConstants.StatusCodes.tibiaInfo(), intent
        )
        sendDataToReceiver(
            mainReceiver, BleConstants.StatusCodes.tibiaInfo(), intent
        )
    }


    /**
     * A final byte of "00" is reported as success; anything else is reported as failure with the
     * raw byte under message, for example "201F03" gives failure and "03".
     */
    private fun handleCalibrationStart(respHex: String) {
        val intent = Bundle()
        val status = respHex.substring(respHex.length - 2, respHex.length)
        if (status != "00") {
            intent.putInt(
                "com.lanlero.action.BLE_ACTION_START_DYNAMIC_CALIBRATION",
                BleConstants.StatusCodes.failure()
            )
            intent.putString("message", status)
        } else {
            intent.putInt(
                "com.lanlero.action.BLE_ACTION_START_DYNAMIC_CALIBRATION",
                BleConstants.StatusCodes.success()
            )
        }
        sendDataToReceiver(
            dynamicCalibrationReceiver, BleConstants.StatusCodes.dynamicCalibrationStart(), intent
        )
    }

    /**
     * The stop reply's status byte goes to the dynamic calibration receiver as a string; "00"
     * confirms the stop.
     */
    private fun handleCalibrationStop(respHex: String) {
        val b = Bundle()
        b.putString(
            "com.lanlero.action.BLE_ACTION_STOP_DYNAMIC_CALIBRATION",
            respHex.substring(Math.max(respHex.length - 2, 0))
        )
        sendDataToReceiver(
            dynamicCalibrationReceiver, BleConstants.StatusCodes.dynamicCalibrationStop(), b
        )
    }

    /**
     * Prefix "3A" sends the final byte as an int percentage; "3201" and "3202" send the final byte
     * as a string under the stage-one or stage-two code.
     */
    private fun handleDynamicCalibrationProgress(respHex: String) {


        if (respHex.startsWith("3A")) {
            val calPer = respHex.substring(Math.max(respHex.length - 2, 0))
            val perc = BleUtils.hexToInt(calPer)
            val b = Bundle()
            b.putInt("com.lanlero.action.BLE_ACTION_START_DYNAMIC_CALIBRATION", perc)
            sendDataToReceiver(
                dynamicCalibrationReceiver, BleConstants.StatusCodes.dynamicCalibrationProgress(), b
            )
        }

        if (respHex.startsWith("3201")) {
            val status = respHex.substring(Math.max(respHex.length - 2, 0))
            val b = Bundle()
            b.putString("com.lanlero.action.BLE_ACTION_START_DYNAMIC_CALIBRATION", status)
            sendDataToReceiver(
                dynamicCalibrationReceiver, BleConstants.StatusCodes.dynamicCalibrationStageOne(), b
            )
        }

        if (respHex.startsWith("3202")) {
            val status = respHex.substring(Math.max(respHex.length - 2, 0))
            val b = Bundle()
            b.putString("com.lanlero.action.BLE_ACTION_START_DYNAMIC_CALIBRATION", status)
            sendDataToReceiver(
                dynamicCalibrationReceiver, BleConstants.StatusCodes.dynamicCalibrationStageTwo(), b
            )
        }
    }

    /**
     * Only a non-"00" status stops the accelerometer stream; on "00" it keeps streaming until a
     * completion reply, a disconnect or the 80 s timeout.
     */
    private fun handleFemurCalibrationStart(respHex: String) {
        val status = respHex.substring(Math.max(respHex.length - 2, 0))
        val b = Bundle()
        b.putString("com.lanlero.action.BLE_ACTION_START_STATIC_CALIBRATION", status)
        sendDataToReceiver(
            staticCalibrationReceiver, BleConstants.StatusCodes.femurStaticCalibrationStart(), b
        )
        if (status != "00") {
            unregisterSensorListener()
        }
    }

    /**
     * Same handling as the femur start, but reported with the tibia start code.
     */
    private fun handleTibiaCalibrationStart(respHex: String) {
        val status = respHex.substring(Math.max(respHex.length - 2, 0))
        val b = Bundle()
        b.putString("com.lanlero.action.BLE_ACTION_START_STATIC_CALIBRATION", status)
        sendDataToReceiver(
            staticCalibrationReceiver, BleConstants.StatusCodes.tibiaStaticCalibrationStart(), b
        )
        if (status != "00") {
            unregisterSensorListener()
        }
    }

    /**
     * The accelerometer listener is removed for every completion reply, whatever its status; "30"
     * reports femur completion and "31" tibia completion to the static calibration receiver.
     */
    private fun handleCalibrationComplete(respHex: String) {
        val b = Bundle()
        val status = respHex.substring(respHex.length - 2, respHex.length)
        b.putString("com.lanlero.action.BLE_ACTION_START_STATIC_CALIBRATION", status)
        unregisterSensorListener()
        if (respHex.startsWith("30")) {
            sendDataToReceiver(
                staticCalibrationReceiver, BleConstants.StatusCodes.femurStaticCalibrationComplete(), b
            )
        } else if (respHex.startsWith("31")) {
            sendDataToReceiver(
                staticCalibrationReceiver, BleConstants.StatusCodes.tibiaStaticCalibrationComplete(), b
            )
        }
    }

    /**
     * Success or failure is decided by the final byte being "00", as in handleCalibrationStart,
     * and sent to the ROM receiver.
     */
    private fun handleRomStart(respHex: String) {
        val intent = Bundle()
        val status = respHex.substring(respHex.length - 2, respHex.length)
        if (status != "00") {
            intent.putInt(
                "com.lanlero.action.BLE_ACTION_START_ROM",
                BleConstants.StatusCodes.failure()
            )
            intent.putString("message", status)
        } else {
            intent.putInt(
                "com.lanlero.action.BLE_ACTION_START_ROM",
                BleConstants.StatusCodes.success()
            )
        }
        sendDataToReceiver(
            romReceiver, BleConstants.StatusCodes.romStart(), intent
        )
    }

    /**
     * Same rule as handleRomStart, but with the ROM stop key and code.
     */
    private fun handleRomStop(respHex: String) {
        val intent = Bundle()
        val status = respHex.substring(respHex.length - 2, respHex.length)
        if (status != "00") {
            intent.putInt(
                "com.lanlero.action.BLE_ACTION_STOP_ROM",
                BleConstants.StatusCodes.failure()
            )
            intent.putString("message", status)
        } else {
            intent.putInt(
                "com.lanlero.action.BLE_ACTION_STOP_ROM",
                BleConstants.StatusCodes.success()
            )
        }
        sendDataToReceiver(romReceiver, BleConstants.StatusCodes.romStop(), intent)
    }

    private fun handleRomData(respHex: String) {
        val pkt = BleUtils.parseRomData(respHex)
        val intent = Bundle()
        intent.putParcelable("data", pkt)
        sendDataToReceiver(romReceiver, BleConstants.StatusCodes.romData(), intent)
    }

    /**
     * Byte two is the device id and the final byte the state. Example: "360101" is Blue with state
     * "01", which shows the detached notification, sets adpBlueAttached false and sends
     * deviceAlert to the ROM and main receivers. "360000" only sets adpWhiteAttached true. Ids
     * other than "00" and "01" change no QoS flag.
     */
    private fun handleTpAttachment(respHex: String) {
        val id = respHex.substring(2, 4)
        val defaultId = respHex.substring(2, 4)
        val device = toDeviceName(defaultId)
        val attached = respHex.substring(Math.max(respHex.length - 2, 0))
        if (attached == "01") {
            NotificationHelper.notifyDeviceOne(
                applicationContext,
                String.format(getString(R.string.tp_detached_message), device),
                id
            )
            if (id == "00") {
                QosSensorsModel.getInstance().adpWhiteAttached = false
            } else if (id == "01") {
                QosSensorsModel.getInstance().adpBlueAttached = false
            }
            val data = Bundle()
            data.putInt(
                "com.lanlero.action.BLE_ACTION_START_ROM",
                BleConstants.StatusCodes.failure()
            )
            data.putString("TPType", toDeviceName(id))
            data.putString("reason", getString(R.string.detached_from_adp))
            sendDataToReceiver(romReceiver, BleConstants.StatusCodes.deviceAlert(), data)
            sendDataToReceiver(mainReceiver, BleConstants.StatusCodes.deviceAlert(), data)
        } else {
            if (id == "00") {
                QosSensorsModel.getInstance().adpWhiteAttached = true
            } else if (id == "01") {
                QosSensorsModel.getInstance().adpBlueAttached = true
            }
        }
    }

    /**
     * Byte two selects the notification: "01" is White and "02" is Blue, and other ids show no
     * notification. The ROM receiver gets a deviceAlert in every case, named White only for "01"
     * and Blue otherwise.
     */
    private fun handleFallen(respHex: String) {
        val id = respHex.substring(2, 4)
        val fallenHex = BleUtils.hexToPaddedBinary(id)
        logger.logToTracPatchFile(TAG, "Attachment Binary: $fallenHex")

        val fallenInt = BleUtils.hexToPaddedBinary(respHex.substring(2, 4))
        logger.error(TAG, "Fallen Notification(" + respHex.substring(2, 4) + ") = " + fallenInt)
        when (respHex.substring(2, 4)) {
            "01" -> NotificationHelper.notifyDeviceTwo(
                applicationContext,
                String.format(getString(R.string.tp_device_fallen_message), "White"),
                respHex.substring(2, 4)
            )
            "02" -> NotificationHelper.notifyDeviceTwo(
                applicationContext,
                String.format(getString(R.string.tp_device_fallen_message), "Blue"),
                respHex.substring(2, 4)
            )
        }
        val deviceName = if (respHex.substring(2, 4) == "01") "White" else "Blue"
        val intent = Bundle()
        intent.putInt(
            "com.lanlero.action.BLE_ACTION_START_ROM",
            BleConstants.StatusCodes.failure()
        )
        intent.putString("TPType", deviceName)
        intent.putString("reason", getString(R.string.fallen_string))
        sendDataToReceiver(romReceiver, BleConstants.StatusCodes.deviceAlert(), intent)
    }

    /**
     * Reads four two-character counts after the id byte, so the value needs at least 12
     * characters. Example: "380001020304" gives White with gyroscope 1, accelerometer 2,
     * magnetometer 3 and orientation 4. String.toInt() parses base 10, so a pair such as "0A"
     * throws NumberFormatException.
     */
    private fun handleSensorStatus(respHex: String) {

        val prefix = respHex.substring(2, 4)
        val TPType = toDeviceName(prefix)
        val gyroscope = respHex.substring(4, 6)
        val gyroscopeCount = gyroscope.toInt()
        val accelerometer = respHex.substring(6, 8)
        val accelerometerCount = accelerometer.toInt()
        val magnetometer = respHex.substring(8, 10)
        val magnetometerCount = magnetometer.toInt()
        val orientation = respHex.substring(10, 12)
        val orientationCount = orientation.toInt()
        val qosSensorsModel = QosSensorsModel.getInstance()
        if (TPType == "White") {
            qosSensorsModel.femurGyrometer = gyroscopeCount
            qosSensorsModel.femurAccelerometer = accelerometerCount
            qosSensorsModel.femurMagnetometer = magnetometerCount
            qosSensorsModel.femurOrientation = orientationCount
        } else if (TPType == "Blue") {
            qosSensorsModel.tibiaGyrometer = gyroscopeCount
            qosSensorsModel.tibiaAccelerometer = accelerometerCount
            qosSensorsModel.tibiaMagnetometer = magnetometerCount
            qosSensorsModel.tibiaOrientation = orientationCount
        }

        val intent = Bundle()
        sendDataToReceiver(qosReceiver, BleConstants.StatusCodes.qosAlert(), intent)
    }


    /**
     * Length of the current scan window in milliseconds; buildScanTimer shrinks it by 5000 per
     * retry, and it is reset to 60000 at the end of a cycle and on each connect.
     */
    private var scanDuration: Long = 60000
    /**
     * Acts only on the exact value "370100". It sends tibiaDisconnecting, then polls tibia info
     * every 5 s. If a tibia-info reply with status "01" arrives, handleTibiaInfo cancels both
     * executors. Otherwise tibiaDisconnected is sent after 20 s, after about three polls. A repeat
     * event while the executors exist does not restart them.
     */
    private fun handleDisconnectEvent(respHex: String) {
        val prefix = respHex.substring(2, 4)
        val deviceName = toDeviceName(prefix)
        logger.logToTracPatchFile(TAG, "BLE Disconnect Event: $deviceName")

        if (respHex == "370100") {


            // timer that reports the device as disconnected after 20 seconds
            if (disconnectExecutor == null) {
                val intent = Bundle()
                intent.putString("com.lanlero.action.BLE_ACTION_GET_TIBIA_INFO", "01")
                sendDataToReceiver(
                    mainReceiver, BleConstants.StatusCodes.tibiaDisconnecting(), intent
                )
                disconnectExecutor = Executors.newSingleThreadScheduledExecutor()
                disconnectExecutor?.schedule({
                    logger.logToTracPatchFile(TAG, "20 seconds complete show device disconnected: $deviceName")
                    keepAliveExecutor?.shutdownNow()
                    disconnectExecutor?.shutdownNow()
                    val intent = Bundle()
                    sendDataToReceiver(
                        mainReceiver, BleConstants.StatusCodes.tibiaDisconnected(), intent
                    )
                    keepAliveExecutor = null
                    disconnectExecutor = null
                }, 20, TimeUnit.SECONDS)
            }

            // repeats the get tibia info command every 5 seconds
            if (keepAliveExecutor == null) {
                keepAliveExecutor = Executors.newSingleThreadScheduledExecutor()
                keepAliveExecutor?.scheduleWithFixedDelay({
                    val commandTx = NotificationHelper
                        .hexToBytes("0B01")
                    if (commandTx != null) {
                        gatt?.let { BleOperations.writeTpData(it, commandTx.toByteArray()) }
                    }
                }, 5, 5, TimeUnit.SECONDS)
            }
        }


    }

    /**
     * Only a failure, meaning a final byte other than "00", is reported, to the data upload
     * receiver; a successful set-time reply sends nothing.
     */
    private fun handleSetDateTime(respHex: String) {
        val intent = Bundle()
        val status = respHex.substring(respHex.length - 2, respHex.length)
        if (status != "00") {
            intent.putInt(
                "com.lanlero.action.BLE_ACTION_SET_DATE_TIME",
                BleConstants.StatusCodes.failure()
            )
            intent.putString("message", status)
            sendDataToReceiver(
                dataUploadReceiver, BleConstants.StatusCodes.setDateTime(), intent
            )
        }
    }

    /**
     * Only status "05" acts: it starts an email thread and sends uploadError to the main receiver;
     * any other status is ignored.
     */
    private fun handleUploadStatus(value: String) {
        if (value == "05") {
            sendEmail(value)
            val b = Bundle()
            sendDataToReceiver(mainReceiver, BleConstants.StatusCodes.uploadError(), b)
        }
    }

    /**
     * "05" is mailed and acknowledged to the ack receiver with the value; "00" is handed to
     * handleDataUploadEnd; other values send nothing.
     */
    private fun handleDataUploadResponse(value: String) {
        val b = Bundle()
        if (value == "05") {
            sendEmail(value)
            b.putString("data", value)
            sendDataToReceiver(dataUploadAckReceiver, BleConstants.StatusCodes.dataUploadAck(), b)
        } else if (value == "00") {
            handleDataUploadEnd(value)
        }
    }

    /**
     * "00" restarts the device sequence through startTpSequence when a client exists and sends the
     * ack 3 s later; any other value is acknowledged at once with that value.
     */
    private fun handleDataUploadEnd(b: String) {
        if (b == "00") {
            if (gatt != null) {
                BleOperations.startTpSequence(gatt!!)
            }

            Handler(Looper.getMainLooper()).postDelayed({
                val bundle = Bundle()
                bundle.putString("data", b)
                sendDataToReceiver(dataUploadAckReceiver, BleConstants.StatusCodes.dataUploadAck(), bundle)
            }, 3000)

        } else {
            val data = Bundle()
            data.putString("data", b)
            sendDataToReceiver(dataUploadAckReceiver, BleConstants.StatusCodes.dataUploadAck(), data)
        }
    }

    /**
     * Only "00" produces an acknowledgement; any other final byte of a "3700" reply is ignored.
     */
    private fun handleUploadOk(b: String) {
        val data = Bundle()
        if (b == "00") {
            data.putString("data", b)
            sendDataToReceiver(dataUploadAckReceiver, BleConstants.StatusCodes.dataUploadAck(), data)
        }
    }


    /**
     * Any id other than "00", including unknown ones, is named Blue.
     */
    private fun toDeviceName(deviceId: String): String {
        return if (deviceId == "00") "White" else "Blue"
    }

    /**
     * Starts a new thread for each call; both branches pass the value on to
     * SendEmailRunnableThread, and a null dataModel throws because of the !! operator.
     */
    private fun sendEmail(value: String?) {
        if (value == null) {
            val r: Runnable = SendEmailRunnableThread(dataModel!!, null)
            val t = Thread(r)
            t.start()
        } else {
            val r: Runnable = SendEmailRunnableThread(dataModel!!, value)
            val t = Thread(r)
            t.start()
        }
    }

    /**
     * The status byte is sent both as a success or failure code and as the raw string under
     * message, for example "201001" gives failure and "01".
     */
    private fun sendActivateDevices(hex: String) {
        val b = Bundle()
        val status = hex.substring(hex.length - 2, hex.length)
        if (status != "00") {
            b.putInt(
                "com.lanlero.action.BLE_ACTION_ACTIVATE_DEVICES",
                BleConstants.StatusCodes.failure()
            )
        } else {
            b.putInt(
                "com.lanlero.action.BLE_ACTION_ACTIVATE_DEVICES",
                BleConstants.StatusCodes.success()
            )
        }
        b.putString("message", status)
        sendDataToReceiver(
            configureReceiver,
            BleConstants.StatusCodes.activateDevices(),
            b
        )
    }

    // Sends the bundle to the receiver if one is registered
    private fun sendDataToReceiver(receiver: ResultReceiver?, key: Int, sendBundle: Bundle) {
        if (receiver != null) {
            receiver.send(key, sendBundle)
        }
    }

    /**
     * Called from several paths that end calibration or the connection; removing a listener that
     * is not registered has no effect, and any exception is printed instead of thrown.
     */
    private fun unregisterSensorListener() {
        try {
            sensorManager?.unregisterListener(sensorListener)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Stops scanning, closes the client, zeroes RSSI and both battery values, and removes
     * receivers and the sensor listener. If one step throws, the later steps inside the try are
     * skipped and only the message is logged.
     */
    override fun onDestroy() {
        logger.logToTracPatchFile(TAG, TAG + ": Service onDestroy")
        try {
            stopScanning()
            if (gatt != null) {
                gatt!!.disconnect()
                gatt!!.close()
                gatt = null
            }
            dataModel?.setDeviceSignalStrength(0)
            dataModel?.setDeviceTwoBattery(0)
            dataModel?.setDeviceOneBattery(0)
            femurName = null
            tibiaName = null
            unregisterReceivers()
            sensorManager?.unregisterListener(sensorListener)
            sensorManager = null
            scanTimer?.cancel()
        } catch (e: java.lang.Exception) {
            logger.logToTracPatchFile(
                BLEManagerService::class.java.simpleName,
                e.message!!
            )
        }
        super.onDestroy()
    }

    /**
     * Removes the Bluetooth state receiver registered in onCreate() and the accelerometer
     * listener, then drops the sensor manager reference.
     */
    private fun unregisterReceivers() {
        unregisterReceiver(bluetoothStateReceiver)
        sensorManager?.unregisterListener(sensorListener)
        sensorManager = null
    }
}
