/*
 * Presenter that links an exercise screen to a Bluetooth LE service and to a REST endpoint for
 * daily targets. attachActivity must run first, because it stores the activity and hands three
 * result receivers to BLEManagerService through intent extras. The service's results then come
 * back through the listener methods here and are passed to the view through a weak reference.
 * Commands go out to the service as startService intents. The scanTimer field is shared between
 * startScanAndConnect, which arms it, and onTestResult or the timeout, which clear it.
 */
package app.ble.scan

import android.app.Activity
import android.content.Intent
import android.os.CountDownTimer
import android.os.Handler
import com.lanlero.bleservice.BLEManagerService
import com.lanlero.bleservice.blewrapper.exercises.ExerciseReceiver
import com.lanlero.bleservice.blewrapper.getfault.FaultInformation
import com.lanlero.bleservice.blewrapper.getfault.GetFaultResultReceiver
import com.lanlero.bleservice.blewrapper.mainreceiver.BLEMainResultReceiver
import com.lanlero.core.ConsensusApplication
import com.lanlero.hp.R
import com.lanlero.models.qosalerts.QosSensorsModel
import com.lanlero.models.romdata.ROMDataModel
import com.lanlero.models.weeklygoals.DailyExerciseTargetsResponse
import app.ble.scan.ExerciseContracts.ExercisePresenter
import app.ble.scan.ExerciseContracts.ExerciseView
import java.lang.ref.WeakReference
import java.util.HashMap

/**
 * Implements the four listener interfaces so that the receivers built in attachActivity can pass
 * this object as their callback target, while the view drives it through ExercisePresenter.
 */
class BleScanPresenter2(viewCallback: ExerciseView) :
    FaultListener, DeviceStateListener, ExercisePresenter, RomDataListener {

    /**
     * The weak reference keeps the presenter from holding the view alive. Once the view is
     * collected or stop runs, every view callback is skipped.
     */
    private var viewCallbackRef: WeakReference<ExerciseView?>? = null
    private val tag = BleScanPresenter2::class.java.simpleName

    /**
     * Only attachActivity sets this. startScanAndConnect, onValidated, onSaved and onTestResult
     * read it, so reaching any of them before attachActivity throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var activity: Activity
    private var mainResultReceiver: BLEMainResultReceiver? = null
    private var exerciseReceiver: ExerciseReceiver? = null
    private var faultResultReceiver: GetFaultResultReceiver? = null
    /**
     * This is non-null only while a timeout armed by startScanAndConnect is still pending.
     * onFinish and onTestResult set it back to null.
     */
    private var scanTimer: CountDownTimer? = null

    private val logger: Logger = Logger.getOrCreate()
    private val requestExecutor = RequestSender(ApiClient())

    init {
        viewCallbackRef = WeakReference(viewCallback);
    }

    /**
     * The receivers are cleared but the fields keep their objects. After viewCallbackRef becomes
     * null, every later callback skips the view.
     */
    override fun stop() {
        unregisterReceivers()
        viewCallbackRef = null
    }

    /**
     * There are four outcomes. A transport error gives onTargetsLoaded(false, null, errorMessage).
     * A success gives onTargetsLoaded(true, r, ""). A status code of 4004 calls only onError,
     * never onTargetsLoaded. Any other failure gives onTargetsLoaded(false, null, r.message).
     */
    override fun loadDailyTargets(dayNumber: Int) {
        requestExecutor.sendRequest(buildTargetsRequest(dayNumber)) { code, response, error ->
            if (error != null) {
                viewCallbackRef?.get()?.onTargetsLoaded(false, null, error.errorMessage)
            } else {
                // This unchecked cast throws if the response is null or of another type while
                // error is null.
                val r = response as DailyExerciseTargetsResponse
                if (r.success) {
                    viewCallbackRef?.get()?.onTargetsLoaded(true, r, "")
                } else if (r.statusCode == 4004) {
                    viewCallbackRef?.get()?.onError(r.message)
                } else {
                    viewCallbackRef?.get()?.onTargetsLoaded(false, null, r.message)
                }
            }
        }
    }

    /**
     * Each call builds a fresh request with an empty parameter map, tagged with the class's simple
     * name so it can be matched by tag. The !! throws if the application instance is null.
     */
    private fun buildTargetsRequest(dayNumber: Int): ApiRequest {
        val app = ConsensusApplication.getInstance()!!
        val p = app.getUserSecurePreferences().getPatientId()

        val req = ApiRequest()
        req.methodType = 0
        // The endpoint URL is a format string filled with the selected patient id and the exercise id
        val path = String.format(ApiEndpoints.DailyExerciseTargetsEndpoint.INSTANCE.getUrl(), p, dayNumber)
        req.setUrl(path)
        req.setRequestCode(ApiEndpoints.DailyExerciseTargetsEndpoint.INSTANCE.getRouteId())
        req.setParameters(HashMap<String, Any>())
        req.setTag(tag)
        return req
    }

    /**
     * Handler() with no arguments binds to the calling thread's Looper, so this must run on a
     * thread that has one. The receivers deliver their results on that thread.
     */
    override fun attachActivity(activity: Activity) {
        this.activity = activity
        mainResultReceiver = BLEMainResultReceiver(Handler(), this)
        exerciseReceiver = ExerciseReceiver(Handler(), this)
        faultResultReceiver = GetFaultResultReceiver(Handler(), this)

        val intent = Intent(activity.applicationContext, BLEManagerService::class.java)
        intent.putExtra("com.lanlero.action.MAIN_RESULT_RECEIVER_KEY", mainResultReceiver)
        intent.putExtra("com.lanlero.action.ROM_RECEIVER_KEY", exerciseReceiver)
        intent.putExtra("com.lanlero.action.GET_FAULTS_RECEIVER_KEY", faultResultReceiver)
        activity.startService(intent)
    }

    override fun startRomCalibration(activity: Activity) {
        // Attachment is checked only when the state equals 103; any other state starts a scan
        // instead. For example, if white is attached and blue is not, the second branch is skipped
        // and the view gets the blue warning. If both are detached, the view gets only the common
        // message.
        if (BLEManagerService.getConnectionState() == 103) {

            if (!QosSensorsModel.getInstance().adpWhiteAttached
                && !QosSensorsModel.getInstance().adpBlueAttached
            ) {
                val message = activity.getString(R.string.tp_detached_common_message)
                viewCallbackRef?.get()?.onWarning(message)
            } else if (!QosSensorsModel.getInstance().adpWhiteAttached) {
                val message = activity.getString(R.string.tp_white_detached)
                viewCallbackRef?.get()?.onWarning(message)
            } else if (!QosSensorsModel.getInstance().adpBlueAttached) {
                val message = activity.getString(R.string.tp_blue_detached)
                viewCallbackRef?.get()?.onWarning(message)
            } else {
                val intent = Intent(activity.applicationContext, BLEManagerService::class.java)
                intent.putExtra("com.lanlero.action.BLE_ACTION_KEY", "com.lanlero.action.BLE_ACTION_START_ROM")
                activity.startService(intent)
            }
        } else {
            startScanAndConnect()
        }
    }

    /**
     * A single intent carries both the start-ROM action and the scan-and-connect flag.
     */
    private fun startScanAndConnect() {
        val intent = Intent(activity.applicationContext, BLEManagerService::class.java)
        intent.putExtra("com.lanlero.action.BLE_ACTION_KEY", "com.lanlero.action.BLE_ACTION_START_ROM")
        intent.putExtra("com.lanlero.action.key.BT_SCAN_AND_CONNECT_KEY", "connect")
        activity.startService(intent)

        // Reports a scan timeout to the view if no scan result arrives within 20 seconds
        scanTimer?.cancel()
        scanTimer = object : CountDownTimer(20000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                logger.info("timer", "---->Scan Timer is running...")
            }

            override fun onFinish() {
                // The field is cleared before the view is told, so a later onTestResult finds it
                // null and does not restart calibration.
                scanTimer = null
                viewCallbackRef?.get()?.onTpNotFound()
            }
        }
        scanTimer?.start()
    }

    /**
     * When the state is not 103, the service is not contacted and only the view is told.
     */
    override fun stopRomCalibration(activity: Activity) {
        if (BLEManagerService.getConnectionState() == 103) {
            val intent = Intent(activity.applicationContext, BLEManagerService::class.java)
            intent.putExtra("com.lanlero.action.BLE_ACTION_KEY", "com.lanlero.action.BLE_ACTION_STOP_ROM")
            activity.startService(intent)
        } else {
            viewCallbackRef?.get()?.onConnectionDropped()
        }
    }


    /**
     * onValidated and onSaved call this for any error code they do not map to a message.
     */
    fun requestFaults(activity: Activity) {
        val intent = Intent(activity.applicationContext, BLEManagerService::class.java)
        intent.putExtra("com.lanlero.action.BLE_ACTION_KEY", "com.lanlero.action.BLE_ACTION_GET_FAULTS")
        activity.startService(intent)
    }

    override fun onFault(faultInformation: FaultInformation) {
        // A fault is reported as a failed abort result carrying the device's message. It is
        // dropped if the view is gone.
        viewCallbackRef?.get()?.let {
            val faultMessage = faultInformation.faultMessage
            it.onAbortResult(false, faultMessage)
        }
    }

    /**
     * Tracing the cases: success passes errorCode through unchanged. "07" sends the expired-life
     * string and "05" sends the busy string. Any other code, such as "03", gives the view no
     * onValidated call at all and requests faults instead.
     */
    override fun onValidated(isSuccess: Boolean, errorCode: String) {
        if (isSuccess) {
            viewCallbackRef?.get()?.onValidated(isSuccess, errorCode)
        } else {
            // Other error codes are resolved by asking the device for its faults
            if (errorCode == "07") {
                val message = activity.getString(R.string.err_tp_life_expired)
                viewCallbackRef?.get()?.onValidated(isSuccess, message)
            } else if (errorCode == "05") {
                val message = activity.getString(R.string.trac_patch_is_busy)
                viewCallbackRef?.get()?.onValidated(isSuccess, message)
            } else {
                requestFaults(activity)
            }
        }
    }

    /**
     * This mirrors onValidated in the same order but reports through the view's onSaved.
     */
    override fun onSaved(isSuccess: Boolean, errorCode: String) {

        if (isSuccess) {
            viewCallbackRef?.get()?.onSaved(isSuccess, errorCode)
        } else {

            if (errorCode == "07") {
                val message = activity.getString(R.string.err_tp_life_expired)
                viewCallbackRef?.get()?.onSaved(isSuccess, message)
            } else if (errorCode == "05") {
                val message = activity.getString(R.string.trac_patch_is_busy)
                viewCallbackRef?.get()?.onSaved(isSuccess, message)
            } else {
                requestFaults(activity)
            }
        }
    }

    override fun onRomDataLoaded(romDataModel: ROMDataModel) {
        viewCallbackRef?.get()?.onRomDataLoaded(romDataModel)
    }

    /**
     * onDataError and onDeviceError both reach the view's onDataError and differ only in the line
     * written to the log file.
     */
    override fun onDataError(deviceType: String, reason: String) {
        logger.logToTracPatchFile(tag, "ADP detach event triggered...")
        viewCallbackRef?.get()?.onDataError(deviceType, reason)
    }

    override fun onDeviceError(deviceType: String, reason: String) {
        logger.logToTracPatchFile(tag, "ADP detach main event triggered...")
        viewCallbackRef?.get()?.onDataError(deviceType, reason)
    }

    override fun onDisconnected() {
        logger.logToTracPatchFile(tag, "On BLE State OFF EVENT")
        viewCallbackRef?.get()?.onBluetoothOff()
    }

    /**
     * Only this callback logs without notifying the view.
     */
    override fun onConnected() {
        logger.logToTracPatchFile(tag, "On BLE State ON EVENT")
    }

    override fun onScanStarted() {
        logger.logToTracPatchFile(tag, "On BLE State CONNECTED EVENT")
        viewCallbackRef?.get()?.onDeviceConnected()
    }

    override fun onTestStarted() {
        logger.logToTracPatchFile(tag, "On BLE State DISCONNECTED EVENT")
        viewCallbackRef?.get()?.onConnectionDropped()
    }

    /**
     * isVisible only goes into the log. The view is told a reconnect is allowed whether it is true
     * or false.
     */
    override fun onVisible(isVisible: Boolean) {
        logger.logToTracPatchFile(tag, "Instant On Tibia State DISCONNECTED EVENT: $isVisible")
        viewCallbackRef?.get()?.onReconnectAllowed()
    }

    override fun onEnabled(isReset: Boolean) {
        logger.logToTracPatchFile(tag, "On Tibia State DISCONNECTED EVENT: $isReset")
        // A false isReset is only logged.
        if (isReset) {
            viewCallbackRef?.get()?.onTibiaDisconnected()
        }
    }

    /**
     * This forwards to the view without writing to the log file.
     */
    override fun onPause() {
        viewCallbackRef?.get()?.onDeviceDisconnected()
    }

    private fun unregisterReceivers() {
        mainResultReceiver?.clearListener()

        exerciseReceiver?.clear()

        faultResultReceiver?.clear()
    }

    /**
     * isSuccess is not read, so any result restarts calibration as long as a scan timer was
     * pending.
     */
    override fun onTestResult(isSuccess: Boolean) {
        // The timer is only set once startScanAndConnect has run, so this does nothing unless a
        // scan was started. Cancelling stops onScanTimeout from firing. The timer is then
        // cleared, so a later onScanned does not restart calibration again.
        scanTimer?.let {
            it.cancel()
            scanTimer = null
            // This re-enters startRomCalibration, which checks BLEManagerService.getConnectionState() again
            // before choosing between starting ROM and scanning.
            startRomCalibration(activity)
        }
    }

}
