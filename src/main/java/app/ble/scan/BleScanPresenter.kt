/*
 * Connects a screen to a background BLE service and to the API client. Daily exercise targets are
 * fetched through the request sender, and the result goes to a weakly held view. The service is
 * driven by start intents that carry action extras. startBleService must run first, because it
 * stores the activity and gives the service three result receivers with this presenter as their
 * listener; the service's results then arrive through the listener methods below. When a ROM start
 * is requested outside connection state 103, a scan-and-connect request goes out, a 20 second
 * timeout starts, and a later test result cancels the timeout and retries the start.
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
import com.lanlero.models.qosalerts.QosSensorsModel
import com.lanlero.models.romdata.ROMDataModel
import com.lanlero.models.weeklygoals.DailyExerciseTargetsResponse
import com.lanlero.hp.R
import app.ble.scan.ApiEndpoints.DailyExerciseTargetsEndpoint
import java.lang.ref.WeakReference
import java.util.HashMap

/**
 * Implements the presenter contract and the three listener interfaces, so this one instance is
 * passed as the listener of every receiver built in startBleService.
 */
class BleScanPresenter(viewCallback: DailyTargetsContracts.DailyTargetsView) :
    DailyTargetsContracts.DailyTargetsPresenter, RomDataListener, FaultListener, DeviceStateListener {

    private val tag: String = BleScanPresenter::class.java.simpleName
    private val logger: Logger = Logger.getOrCreate()

    /**
     * Created in startBleService and sent to the service inside its intent; the fields are kept so
     * releaseReceivers can detach this presenter later.
     */
    private var mainResultReceiver: BLEMainResultReceiver? = null
    private var exerciseReceiver: ExerciseReceiver? = null
    private var faultResultReceiver: GetFaultResultReceiver? = null

    /**
     * Held weakly so the presenter does not keep the view alive; once the view is collected or
     * stop nulls this, every callback below is silently dropped.
     */
    private var viewCallbackRef: WeakReference<DailyTargetsContracts.DailyTargetsView>? = WeakReference(viewCallback)
    private val apiClient: RequestSender = RequestSender(ApiClient())
    override fun loadDailyTargets(exerciseId: Int) {
        // A transport error reports false with the error's message. A response with success set
        // reports true with the response and an empty message. Status 4004 goes to onError instead
        // of onTargetsLoaded, and any other failure reports false with the server's message.
        apiClient.sendRequest(buildDailyTargetsRequest(exerciseId)) { _, response, error ->
            if (error != null) {
                viewCallbackRef?.get()?.onTargetsLoaded(false, null, error.errorMessage)
                return@sendRequest
            }

            val dailyTargetsResponse = response as DailyExerciseTargetsResponse
            when {
                dailyTargetsResponse.success -> viewCallbackRef?.get()?.onTargetsLoaded(
                        true,
                        dailyTargetsResponse,
                        ""
                )
                dailyTargetsResponse.statusCode == 4004 -> viewCallbackRef?.get()
                        ?.onError(dailyTargetsResponse.message)
                else -> viewCallbackRef?.get()?.onTargetsLoaded(false, null, dailyTargetsResponse.message)
            }

        }
    }

    /**
     * Builds a request with method 0, an empty params map and the class's simple name as its tag.
     */
    private fun buildDailyTargetsRequest(exerciseId: Int): ApiRequest {
        val patientId = ConsensusApplication.getInstance()!!.userSecurePreferences.patientId
        val request = ApiRequest()
        request.method = 0
        // The endpoint pattern takes the selected patient id first and the exercise id second.
        request.url = String.format(DailyExerciseTargetsEndpoint.INSTANCE.url, patientId, exerciseId)
        request.routeId = DailyExerciseTargetsEndpoint.INSTANCE.routeId
        request.params = HashMap<String, Any>()
        request.tag = tag
        return request
    }

    /**
     * Set only in startBleService; startScanTimer, onTestResult and the validation, save and fault
     * paths read it and throw if that has not run first.
     */
    private lateinit var activity: Activity

    override fun startBleService(activity: Activity) {
        this.activity = activity
        // Each Handler() binds to the calling thread's Looper, so receiver callbacks are posted
        // back to that thread, and that thread must have a Looper.
        mainResultReceiver = BLEMainResultReceiver(Handler(), this)
        exerciseReceiver = ExerciseReceiver(Handler(), this)
        faultResultReceiver = GetFaultResultReceiver(Handler(), this)

        // The receivers travel as intent extras, which is how the service's results reach the
        // listener methods of this presenter.
        val intent = Intent(activity.applicationContext, BLEManagerService::class.java)
        intent.putExtra("com.lanlero.action.MAIN_RESULT_RECEIVER_KEY", mainResultReceiver)
        intent.putExtra("com.lanlero.action.ROM_RECEIVER_KEY", exerciseReceiver)
        intent.putExtra("com.lanlero.action.GET_FAULTS_RECEIVER_KEY", faultResultReceiver)

        activity.startService(intent)
    }

    override fun startRomScan(activity: Activity) {
        if (BLEManagerService.getConnectionState() == 103) {
            // The both-detached case is tested first because each single-sensor check would also
            // match it. For example, white attached and blue detached reports tp_blue_detached,
            // and only when both are attached is the start request sent.
            when {
                QosSensorsModel.getInstance().adpWhiteAttached.not()
                        && QosSensorsModel.getInstance().adpBlueAttached.not() ->
                    viewCallbackRef?.get()
                            ?.onFailure(activity.getString(R.string.tp_detached_common_message))
                QosSensorsModel.getInstance().adpWhiteAttached.not() ->
                    viewCallbackRef?.get()?.onFailure(activity.getString(R.string.tp_white_detached))
                QosSensorsModel.getInstance().adpBlueAttached.not() ->
                    viewCallbackRef?.get()?.onFailure(activity.getString(R.string.tp_blue_detached))
                else -> activity.startService(
                    Intent(activity.applicationContext, BLEManagerService::class.java)
                        .also {
                            it.putExtra(
                                "com.lanlero.action.BLE_ACTION_KEY",
                                "com.lanlero.action.BLE_ACTION_START_ROM"
                            )
                        }
                )
            }

        } else {
            // Any state other than 103 takes the scan path, which uses the activity stored by
            // startBleService rather than the one passed here.
            startScanTimer()
        }
    }

    /**
     * The pending scan timeout; it is non-null only from startScanTimer until onFinish or
     * onTestResult clears it.
     */
    private var scanTimer: CountDownTimer? = null

    // Asks the service to scan and connect, then reports a timeout to the view after 20 seconds
    private fun startScanTimer() {
        activity.startService(
            Intent(activity.applicationContext, BLEManagerService::class.java).also {
                it.putExtra(
                    "com.lanlero.action.BLE_ACTION_KEY",
                    "com.lanlero.action.BLE_ACTION_START_ROM"
                )
                it.putExtra("com.lanlero.action.key.BT_SCAN_AND_CONNECT_KEY", "connect")
            }
        )
        // Cancelling any earlier timer keeps at most one timeout pending, so a repeated call
        // restarts the 20 second window instead of producing two onDeviceNotFound calls.
        scanTimer?.cancel()
        scanTimer = object :
            CountDownTimer(
                20000L,
                1000
            ) {
            // With a 1000 ms interval over 20000 ms, this logs about once a second until the
            // timeout ends.
            override fun onTick(millisUntilFinished: Long) {
                logger.info("timer", "---->Scan Timer is running...")
            }

            override fun onFinish() {
                // Cleared before the view is told, so a test result arriving after the timeout
                // finds no timer and does not retry the start.
                scanTimer = null
                viewCallbackRef?.get()?.onDeviceNotFound()
            }
        }
        scanTimer?.start()
    }

    override fun stopRom(activity: Activity) {
        // The stop request is only sent in state 103; in any other state the view is told the
        // connection dropped.
        if (BLEManagerService.getConnectionState() == 103) {
            activity.startService(Intent(activity.applicationContext, BLEManagerService::class.java)
                    .also {
                        it.putExtra(
                            "com.lanlero.action.BLE_ACTION_KEY",
                            "com.lanlero.action.BLE_ACTION_STOP_ROM"
                        )
                    })
        } else {
            viewCallbackRef?.get()?.onConnectionDropped()
        }
    }

    /**
     * The service answers through the fault receiver, and the details arrive in onFault.
     */
    fun requestFaults(activity: Activity) {
        activity.startService(Intent(activity.applicationContext, BLEManagerService::class.java)
                .also {
                    it.putExtra(
                        "com.lanlero.action.BLE_ACTION_KEY",
                        "com.lanlero.action.BLE_ACTION_GET_FAULTS"
                    )
                })
    }

    override fun onTestResult(isSuccess: Boolean) {
        // cancel() returns Unit, so the also block runs only while a timer is pending; scanTimer is
        // cleared first, so a later test result does not restart the ROM request.
        scanTimer?.cancel()?.also {
            scanTimer = null
            // The retry runs through startRomScan again, so if the state is still not 103, a new
            // scan request and a new timeout begin.
            startRomScan(activity)
        }
    }

    // "05": patch busy, "07": patch life expired, any other code fetches the fault details
    override fun onValidated(isSuccess: Boolean, response: String) {
        // On success the service's response string is passed unchanged to onStartResult.
        if (isSuccess) viewCallbackRef?.get()?.onStartResult(isSuccess, response)
        else when (response) {
            "05" -> viewCallbackRef?.get()
                ?.onStartResult(isSuccess, activity.getString(R.string.trac_patch_is_busy))
            "07" -> viewCallbackRef?.get()
                ?.onStartResult(isSuccess, activity.getString(R.string.err_tp_life_expired))
            else -> requestFaults(activity)
        }
    }

    override fun onSaved(isSuccess: Boolean, response: String) {
        // Same handling as onValidated, but results go to onStopResult. Unknown codes still
        // request faults, whose details arrive through onFault.
        if (isSuccess) viewCallbackRef?.get()?.onStopResult(isSuccess, response)
        else when (response) {
            "05" -> viewCallbackRef?.get()
                ?.onStopResult(isSuccess, activity.getString(R.string.trac_patch_is_busy))
            "07" -> viewCallbackRef?.get()
                ?.onStopResult(isSuccess, activity.getString(R.string.err_tp_life_expired))
            else -> requestFaults(activity)
        }
    }

    /**
     * Fault details always go to onStartResult, whether the fault was requested from the
     * validation or the save path.
     */
    override fun onFault(faultInformation: FaultInformation) {
        viewCallbackRef?.get()?.onStartResult(false, faultInformation.faultMessage)
    }

    override fun onRomDataLoaded(romDataModel: ROMDataModel) {
        // ROM data is forwarded to the view unchanged.
        viewCallbackRef?.get()?.onRomDataReceived(romDataModel)
    }

    /**
     * Data errors and device errors both reach the view as onDeviceFallen, with the same log line,
     * so the view cannot tell which listener method fired.
     */
    override fun onDataError(deviceType: String, reason: String) {
        logger.logToTracPatchFile(tag, "ADP detach event triggered...")
        viewCallbackRef?.get()?.onDeviceFallen(deviceType, reason)
    }

    override fun onDeviceError(deviceType: String, reason: String) {
        logger.logToTracPatchFile(tag, "ADP detach event triggered...")
        viewCallbackRef?.get()?.onDeviceFallen(deviceType, reason)
    }

    override fun onDisconnected() {
        logger.logToTracPatchFile(tag, "On BLE State OFF EVENT")
        viewCallbackRef?.get()?.onBluetoothOff()
    }

    /**
     * Only logged; the view learns of a connection through onScanStarted instead.
     */
    override fun onConnected() {
        logger.logToTracPatchFile(tag, "On BLE State ON EVENT")
    }

    /**
     * Each listener method maps to a log text and a view method exactly as written here. For
     * example, onScanStarted calls the view's onConnected, and onTestStarted calls its
     * onConnectionDropped.
     */
    override fun onScanStarted() {
        logger.logToTracPatchFile(tag, "On BLE State CONNECTED EVENT")
        viewCallbackRef?.get()?.onConnected()
    }

    override fun onTestStarted() {
        logger.logToTracPatchFile(tag, "On BLE State DISCONNECTED EVENT")
        viewCallbackRef?.get()?.onConnectionDropped()
    }

    override fun onVisible(isVisible: Boolean) {
        logger.logToTracPatchFile(tag, "Instant On Tibia State DISCONNECTED EVENT: $isVisible")
        // onReconnected is called whatever the value of isVisible; the flag only appears in the
        // log line.
        viewCallbackRef?.get()?.onReconnected()
    }

    override fun onEnabled(isEnabled: Boolean) {
        logger.logToTracPatchFile(tag, "On Tibia State DISCONNECTED EVENT: $isEnabled")
        // Only true starts the reconnect on the view; false is only logged.
        if (isEnabled) {
            viewCallbackRef?.get()?.onReconnectStarted()
        }
    }

    override fun onPause() {
        // onPause reports onBluetoothOn to the view.
        viewCallbackRef?.get()?.onBluetoothOn()
    }

    /**
     * A reset event is ignored.
     */
    override fun onReset() {}

    override fun stop() {
        // Receivers are released before the view reference is dropped. A timeout still pending
        // runs to onFinish, where the null reference turns its view call into a no-op.
        releaseReceivers()
        viewCallbackRef = null
    }

    /**
     * If startBleService never ran, every receiver is null and the safe calls do nothing.
     */
    private fun releaseReceivers() {
        mainResultReceiver?.clearListener()
        exerciseReceiver?.clear()
        faultResultReceiver?.clear()
    }
}
