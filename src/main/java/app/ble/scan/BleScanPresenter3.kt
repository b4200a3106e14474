/*
 * Connects a weekly-goals view to a BLE background service and to a network request for daily
 * exercise targets. startBleService must run first: it keeps the activity and hands the service
 * three result receivers built with this presenter as their listener, and the service then calls
 * back through the listener methods here. Each callback is forwarded to the view through a weak
 * reference, so a collected or stopped view quietly receives nothing. ROM scans are started or
 * stopped by sending action extras to the same service, with a countdown timer guarding the
 * connect attempt when the connection state is not 103.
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
import java.lang.ref.WeakReference

class BleScanPresenter3(viewCallback: WeeklyGoalsContracts.WeeklyGoalsView) : DeviceStateListener, RomDataListener, FaultListener,
    WeeklyGoalsContracts.WeeklyGoalsPresenter {
    /**
     * Set only by startBleService; onValidated, onSaved, startScanTimer and onTestResult read it,
     * so calling any of them first throws UninitializedPropertyAccessException.
     */
    private lateinit var activity: Activity
    /**
     * Nulled by stop, after which every viewRef?.get()? call below becomes a no-op.
     */
    private var viewRef: WeakReference<WeeklyGoalsContracts.WeeklyGoalsView>? = null
    private var mainResultReceiver: BLEMainResultReceiver? = null
    private var exerciseReceiver: ExerciseReceiver? = null
    private var faultResultReceiver: GetFaultResultReceiver? = null
    /**
     * Non-null only while a connect attempt from startScanTimer is pending; onTestResult uses that
     * as its signal to retry startRomScan.
     */
    private var scanTimer: CountDownTimer? = null
    private val logger = Logger.getOrCreate()
    private val tag = BleScanPresenter3::class.java.simpleName
    private val requestExecutor = RequestSender(ApiClient())

    init {
        this.viewRef = WeakReference(viewCallback)
    }

    override fun loadDailyTargets(exerciseId: Int) {
        val request: ApiRequest = buildTargetsRequest(exerciseId)
        // The view gets onTargetsLoaded(false, null, message) for a transport error or an
        // unsuccessful response, except for status 4004, which goes to showError instead and
        // produces no onTargetsLoaded call.
        requestExecutor.sendRequest(request) { _, result, error ->
            if (error != null) {
                viewRef?.get()?.onTargetsLoaded(false, null, error.errorMessage)
            } else {
                // An unchecked cast: a result of any other type throws ClassCastException inside
                // the callback.
                val response: DailyExerciseTargetsResponse = result as DailyExerciseTargetsResponse
                if (response.success) {
                    viewRef?.get()?.onTargetsLoaded(true, response, "")
                } else if (response.statusCode == 4004) {
                    viewRef?.get()?.showError(response.message)
                } else {
                    viewRef?.get()?.onTargetsLoaded(false, null, response.message)
                }
            }
        }
    }

    override fun onRomDataLoaded(romDataModel: ROMDataModel) {
        viewRef?.get()?.onRomDataLoaded(romDataModel)
    }

    override fun onDataError(deviceType: String, reason: String) {
        logger.logToTracPatchFile(
            tag, "ADP detach event triggered..."
        )

        viewRef?.get()?.onDeviceError(deviceType, reason)
    }

    override fun onDeviceError(deviceType: String, reason: String) {
        logger.logToTracPatchFile(
            tag, "ADP detach event triggered..."
        )

        viewRef?.get()?.onDeviceError(deviceType, reason)
    }

    /**
     * A failure with code "05" or "07" reaches the view as a localized string. Any other code,
     * empty included, sends no onValidated at all and only asks the service for its faults.
     */
    override fun onValidated(isSuccess: Boolean, response: String) {
        if (isSuccess) {
            viewRef?.get()?.onValidated(isSuccess, response)
        } else {
            when (response) {
                "05" -> viewRef?.get()?.onValidated(isSuccess, activity.getString(R.string.trac_patch_is_busy))
                "07" -> viewRef?.get()?.onValidated(isSuccess, activity.getString(R.string.err_tp_life_expired))
                else -> requestFaults(activity)
            }
        }
    }

    /**
     * Same routing as onValidated, for the save result.
     */
    override fun onSaved(isSuccess: Boolean, response: String) {
        if (isSuccess) {
            viewRef?.get()?.onSaved(isSuccess, response)
        } else {
            when (response) {
                "05" -> viewRef?.get()?.onSaved(isSuccess, activity.getString(R.string.trac_patch_is_busy))
                "07" -> viewRef?.get()?.onSaved(isSuccess, activity.getString(R.string.err_tp_life_expired))
                else -> requestFaults(activity)
            }
        }
    }

    override fun onDisconnected() {
        logger.logToTracPatchFile(tag, "On BLE State OFF EVENT")
        viewRef?.get()?.onBluetoothOff()
    }

    override fun onConnected() {
        logger.logToTracPatchFile(tag, "On BLE State ON EVENT")
    }

    override fun startBleService(activity: Activity) {
        this.activity = activity
        // Handler() with no arguments binds to the calling thread's Looper, so this must run on a
        // thread that has one, usually the main thread. The receivers are kept so that stop can
        // release them.
        mainResultReceiver = BLEMainResultReceiver(Handler(), this)
        exerciseReceiver = ExerciseReceiver(Handler(), this)
        faultResultReceiver = GetFaultResultReceiver(Handler(), this)

        val intent = Intent(activity.applicationContext, BLEManagerService::class.java)
        intent.putExtra(
            "com.lanlero.action.MAIN_RESULT_RECEIVER_KEY",
            mainResultReceiver
        )
        intent.putExtra(
            "com.lanlero.action.ROM_RECEIVER_KEY",
            exerciseReceiver
        )
        intent.putExtra(
            "com.lanlero.action.GET_FAULTS_RECEIVER_KEY",
            faultResultReceiver
        )
        // Each later startService call delivers a new intent to the same service, which is already
        // running with these receivers.
        activity.startService(intent)
    }

    override fun onScanStarted() {
        logger.logToTracPatchFile(tag, "On BLE State CONNECTED EVENT")
        viewRef?.get()?.onConnected()
    }

    override fun onTestStarted() {
        logger.logToTracPatchFile(tag, "On BLE State DISCONNECTED EVENT")
        viewRef?.get()?.onUnavailable()
    }

    override fun startRomScan(activity: Activity) {
        // Only state 103 leads to the attachment checks; every other value goes through a fresh
        // connect attempt with a timer.
        if (BLEManagerService.getConnectionState() == 103) {
            // Both-detached is tested first so it gets its common message; otherwise the single
            // missing side is named. ROM starts only when both flags are true.
            if (!QosSensorsModel.getInstance().adpWhiteAttached &&
                !QosSensorsModel.getInstance().adpBlueAttached
            ){
                val err = activity.getString(R.string.tp_detached_common_message)
                viewRef?.get()?.onStatusMessage(err)
            }
            else if (!QosSensorsModel.getInstance().adpWhiteAttached) {
                val err = activity.getString(R.string.tp_white_detached)
                viewRef?.get()?.onStatusMessage(err)
            }
            else if (!QosSensorsModel.getInstance().adpBlueAttached) {
                val err = activity.getString(R.string.tp_blue_detached)
                viewRef?.get()?.onStatusMessage(err)
            }
            else {
                val intent = Intent(activity.applicationContext, BLEManagerService::class.java)
                intent.putExtra(
                    "com.lanlero.action.BLE_ACTION_KEY",
                    "com.lanlero.action.BLE_ACTION_START_ROM"
                )
                activity.startService(intent)
            }
        } else {
            startScanTimer()
        }
    }

    // Asks the service to scan and connect, then reports a timeout after 20 seconds.
    private fun startScanTimer() {
        val activityContext = activity.applicationContext
        val intent = Intent(
            activityContext,
            BLEManagerService::class.java
        )
        intent.putExtra(
            "com.lanlero.action.BLE_ACTION_KEY",
            "com.lanlero.action.BLE_ACTION_START_ROM"
        )
        intent.putExtra(
            "com.lanlero.action.key.BT_SCAN_AND_CONNECT_KEY",
            "connect"
        )
        activity.startService(intent)

        // Cancelling first keeps at most one timer alive, so repeated scans do not stack timeouts.
        scanTimer?.cancel()
        // 20 * 1_000 is 20000 ms with 1000 ms ticks, so onTick logs about once per second until
        // onFinish.
        scanTimer = object : CountDownTimer(20 * 1_000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                logger.info("timer", "---->Scan Timer is running...")
            }

            override fun onFinish() {
                // Cleared before the view is told, so a test result that arrives after the timeout
                // is ignored by onTestResult.
                scanTimer = null
                viewRef?.get()?.onDeviceNotFound()
            }
        }

        scanTimer?.start()
    }

    override fun stopRomScan(activity: Activity) {
        // Outside state 103 no stop action is sent; the view is told the device is unavailable
        // instead.
        if (BLEManagerService.getConnectionState() == 103) {
            val intent = Intent(activity.applicationContext, BLEManagerService::class.java)
            intent.putExtra(
                "com.lanlero.action.BLE_ACTION_KEY",
                "com.lanlero.action.BLE_ACTION_STOP_ROM"
            )
            activity.startService(intent)
        } else {
            viewRef?.get()?.onUnavailable()
        }
    }

    override fun onFault(faultInformation: FaultInformation) {
        viewRef?.get()?.onOperationError(false, faultInformation.faultMessage)
    }

    override fun onPause() {
        viewRef?.get()?.onDisconnected()
    }

    /**
     * Cancelling the timer first stops a pending onFinish from calling onDeviceNotFound, and the
     * receivers are released before the view reference is dropped.
     */
    override fun stop() {
        scanTimer?.cancel()
        scanTimer = null
        releaseReceivers()
        viewRef = null
    }

    override fun onTestResult(isCompleted: Boolean) {
        // Only acts while a timer from startScanTimer is pending. The field is cleared here, so a
        // later test result does nothing unless a new timer was started. startRomScan starts ROM if
        // the state is now 103, or starts another scan and timer if not.
        if (scanTimer != null) {
            scanTimer?.cancel()
            scanTimer = null
            startRomScan(activity)
        }
    }

    /**
     * Public so both validate and save failures can use it; it only sends the get-faults action,
     * and the view is not told anything from here.
     */
    fun requestFaults(activity: Activity) {
        val intent = Intent(activity.applicationContext, BLEManagerService::class.java)
        intent.putExtra(
            "com.lanlero.action.BLE_ACTION_KEY",
            "com.lanlero.action.BLE_ACTION_GET_FAULTS"
        )
        activity.startService(intent)
    }

    private fun buildTargetsRequest(exerciseId: Int): ApiRequest {
        val appInstance = ConsensusApplication.getInstance()
        // The !! throws NullPointerException when the application instance is null, before any
        // request is built.
        val selectedPatientId = appInstance!!.userSecurePreferences.patientId
        val request = ApiRequest()
        request.setMethod(0)
        // The format receives the selected patient id first, then the exercise id.
        request.setUrl(String.format(ApiEndpoints.DailyExerciseTargetsEndpoint.INSTANCE.url, selectedPatientId, exerciseId))
        request.setRouteId(ApiEndpoints.DailyExerciseTargetsEndpoint.INSTANCE.routeId)
        // The request carries an empty parameter map; all inputs are in the formatted URL.
        request.setParams(HashMap<String, String>())
        request.setTag(tag)
        return request
    }

    private fun releaseReceivers() {
        // Detaches this presenter from each receiver so later service results stop reaching it;
        // the receiver objects themselves stay referenced here.
        mainResultReceiver?.clearListener()
        exerciseReceiver?.clear()
        faultResultReceiver?.clear()
    }

    override fun onEnabled(isEnabled: Boolean) {
        logger.logToTracPatchFile(tag, "On Tibia State DISCONNECTED EVENT: $isEnabled")
        // Only a true value reaches the view; false is only logged.
        if (isEnabled) viewRef?.get()?.onPauseReconnect()
    }

    override fun onVisible(isVisible: Boolean) {
        logger.logToTracPatchFile(tag, "Instant On Tibia State DISCONNECTED EVENT: $isVisible")
        // Unlike onEnabled, the view is notified whatever the flag's value.
        viewRef?.get()?.onResumeReconnect()
    }
}
