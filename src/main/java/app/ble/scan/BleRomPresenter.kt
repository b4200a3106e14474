/*
 * Connects a weekly-targets view to a network request for daily exercise targets and to a
 * background BLE service that runs range-of-motion exercises. fetchDailyTargets builds a URL from
 * the stored patient id and week number, then sends the reply to onTargetsLoaded or showError.
 * startBleService must run first: it stores the activity and registers three result receivers with
 * the service. Later commands go to the service as further startService intents carrying an action
 * extra. Results come back through the listener callbacks, which forward to the view through a
 * weak reference that stop clears.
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
import app.ble.scan.ApiEndpoints.DailyExerciseTargetsEndpoint
import app.ble.scan.WeeklyTargetsContracts.WeeklyTargetsPresenter
import app.ble.scan.WeeklyTargetsContracts.WeeklyTargetsView
import java.lang.ref.WeakReference

/**
 * The three listener interfaces let the receivers created in startBleService call back into this
 * object; WeeklyTargetsPresenter is the contract the view drives.
 */
class BleRomPresenter :
    RomDataListener,
    FaultListener,
    DeviceStateListener,
    WeeklyTargetsPresenter {

    /**
     * Serves as the log tag and as the tag on every request built by buildDailyTargetsRequest.
     */
    private val tag = BleRomPresenter::class.java.simpleName
    private val logger = Logger.getOrCreate()

    /**
     * Held weakly so the presenter does not keep the view alive; every callback goes through get()
     * and does nothing once the view is collected or stop has cleared the reference.
     */
    private var viewCallbackRef: WeakReference<WeeklyTargetsView>?
    private lateinit var activity: Activity
    private val repository = RequestSender(ApiClient())

    /**
     * Null until startBleService runs; they are kept so releaseReceivers can detach them.
     */
    private var bleMainReceiver: BLEMainResultReceiver? = null
    private var exerciseReceiver: ExerciseReceiver? = null
    private var faultReceiver: GetFaultResultReceiver? = null

    /**
     * Non-null only while a scan-and-connect started by startScanWithTimer is pending;
     * onTestResult acts only when it is set.
     */
    private var countDownTimer: CountDownTimer? = null

    constructor(viewCallback: WeeklyTargetsView) {
        viewCallbackRef = WeakReference(viewCallback)
    }

    /**
     * Has four outcomes: a send error gives onTargetsLoaded(false, null, errorMessage); success
     * gives true with the response and an empty message; status 4004 goes to showError; any other
     * failure gives false with the server message. If stop has already run, each branch does
     * nothing.
     */
    override fun fetchDailyTargets(weekNumber: Int) {
        val request = buildDailyTargetsRequest(weekNumber)
        repository.sendRequest(request) { _, response, sendEx ->
            if (sendEx != null) {
                viewCallbackRef?.get()?.onTargetsLoaded(false, null, sendEx.errorMessage)
                return@sendRequest
            }

            // The cast throws ClassCastException if this route ever returns a different response
            // type.
            val targetsResponse = response as DailyExerciseTargetsResponse
            if (targetsResponse.success) {
                viewCallbackRef?.get()?.onTargetsLoaded(true, targetsResponse, "")
            } else {
                // Status 4004 goes to showError, so the view gets no onTargetsLoaded
                // call for it.
                if (targetsResponse.statusCode == 4004) {
                    viewCallbackRef?.get()?.showError(targetsResponse.message)
                } else {
                    viewCallbackRef?.get()?.onTargetsLoaded(false, null, targetsResponse.message)
                }
            }
        }
    }

    private fun buildDailyTargetsRequest(weekNumber: Int): ApiRequest {
        // The !! throws NullPointerException if no application instance is available yet.
        val app = ConsensusApplication.getInstance()!!
        val patientId = app.userSecurePreferences.patientId

        return ApiRequest().apply {
            this.method = 0
            // The endpoint format takes the selected patient id first, then weekNumber.
            this.url = String.format(DailyExerciseTargetsEndpoint.INSTANCE.url, patientId, weekNumber)
            routeId = DailyExerciseTargetsEndpoint.INSTANCE.routeId
            // The params map is left empty because both inputs are carried in the URL.
            this.params = hashMapOf<String, Any>()
            this.tag = this@BleRomPresenter.tag
        }
    }

    /**
     * Handler() with no argument binds to the calling thread's looper and throws if that thread
     * has none, so the receiver callbacks run on that thread.
     */
    override fun startBleService(activity: Activity) {
        this.activity = activity
        bleMainReceiver = BLEMainResultReceiver(Handler(), this)
        exerciseReceiver = ExerciseReceiver(Handler(), this)
        faultReceiver = GetFaultResultReceiver(Handler(), this)

        // All three receivers travel in one start intent, each under its own extra key.
        val intent = Intent(activity.applicationContext, BLEManagerService::class.java).apply {
            putExtra("com.lanlero.action.MAIN_RESULT_RECEIVER_KEY", bleMainReceiver)
            putExtra("com.lanlero.action.ROM_RECEIVER_KEY", exerciseReceiver)
            putExtra("com.lanlero.action.GET_FAULTS_RECEIVER_KEY", faultReceiver)
        }
        activity.startService(intent)
    }

    override fun startRomScan(activity: Activity) {
        // 103: the tracker is connected
        if (BLEManagerService.getConnectionState() == 103) {
            // The order of these cases matters: both sensors detached is tested first, so that
            // case gets the combined message. For example, white false and blue false gives the
            // common message, while white true and blue false gives the blue message. The start
            // action is sent only when both sensors are attached.
            when {
                !QosSensorsModel.getInstance().adpWhiteAttached && !QosSensorsModel.getInstance().adpBlueAttached ->
                    viewCallbackRef?.get()?.onMessage(activity.getString(R.string.tp_detached_common_message))

                !QosSensorsModel.getInstance().adpWhiteAttached ->
                    viewCallbackRef?.get()?.onMessage(activity.getString(R.string.tp_white_detached))

                !QosSensorsModel.getInstance().adpBlueAttached ->
                    viewCallbackRef?.get()?.onMessage(activity.getString(R.string.tp_blue_detached))

                else -> {
                    val intent = Intent(activity.applicationContext, BLEManagerService::class.java)
                    intent.putExtra("com.lanlero.action.BLE_ACTION_KEY", "com.lanlero.action.BLE_ACTION_START_ROM")
                    activity.startService(intent)
                }
            }
        } else {
            // When not connected, sensor attachment is not checked here. onTestResult re-enters
            // startRomScan after the connection result, and the checks run then.
            startScanWithTimer()
        }
    }

    private fun startScanWithTimer() {
        val intent = Intent(activity.applicationContext, BLEManagerService::class.java)
        intent.putExtra("com.lanlero.action.BLE_ACTION_KEY", "com.lanlero.action.BLE_ACTION_START_ROM")
        // Unlike the connected branch, this intent also asks the service to scan and connect.
        intent.putExtra("com.lanlero.action.key.BT_SCAN_AND_CONNECT_KEY", "connect")
        activity.startService(intent)

        // 20000 ms total with 1000 ms ticks, about 20 log lines. Then onDeviceNotFound runs unless
        // onTestResult cancelled the timer first.
        countDownTimer?.cancel()
        countDownTimer = object : CountDownTimer(20000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                logger.info("timer", "---->Scan Timer is running...")
            }

            override fun onFinish() {
                viewCallbackRef?.get()?.onDeviceNotFound()
            }
        }
        countDownTimer?.start()
    }

    /**
     * The stop action is sent only when the connection state is 103; otherwise the view is told
     * the connection dropped, and no intent is sent.
     */
    override fun stopRom(activity: Activity) {
        if (BLEManagerService.getConnectionState() == 103) {
            val intent = Intent(activity.applicationContext, BLEManagerService::class.java)
            intent.putExtra("com.lanlero.action.BLE_ACTION_KEY", "com.lanlero.action.BLE_ACTION_STOP_ROM")
            activity.startService(intent)
        } else {
            viewCallbackRef?.get()?.onConnectionDropped()
        }
    }

    /**
     * The result of this request arrives through faultReceiver at onFault.
     */
    fun requestFaults(activity: Activity) {
        val intent = Intent(activity.applicationContext, BLEManagerService::class.java)
        intent.putExtra("com.lanlero.action.BLE_ACTION_KEY", "com.lanlero.action.BLE_ACTION_GET_FAULTS")
        activity.startService(intent)
    }

    /**
     * On success, the service's response string goes to the view unchanged. On failure, "07" and
     * "05" map to resource strings, and any other code requests faults. In that case the view
     * hears through onFault and onOperationAborted, not through onExerciseStarted.
     */
    override fun onValidated(status: Boolean, response: String) {
        if (status) {
            viewCallbackRef?.get()?.onExerciseStarted(status, response)
        } else {
            when (response) {
                "07" -> viewCallbackRef?.get()?.onExerciseStarted(status, activity.getString(R.string.err_tp_life_expired))
                "05" -> viewCallbackRef?.get()?.onExerciseStarted(status, activity.getString(R.string.trac_patch_is_busy))
                else -> requestFaults(activity)
            }
        }
    }

    /**
     * Uses the same code mapping as onValidated, but reports through onExerciseStopped.
     */
    override fun onSaved(status: Boolean, response: String) {
        if (status) {
            viewCallbackRef?.get()?.onExerciseStopped(status, response)
        } else {
            when (response) {
                "07" -> viewCallbackRef?.get()?.onExerciseStopped(status, activity.getString(R.string.err_tp_life_expired))
                "05" -> viewCallbackRef?.get()?.onExerciseStopped(status, activity.getString(R.string.trac_patch_is_busy))
                else -> requestFaults(activity)
            }
        }
    }

    override fun onRomDataLoaded(romDataModel: ROMDataModel) {
        viewCallbackRef?.get()?.onRomData(romDataModel)
    }

    /**
     * onDataError and onDeviceError behave the same way: both log the detach line and end in
     * onDeviceFallen.
     */
    override fun onDataError(deviceType: String, reason: String) {
        logger.logToTracPatchFile(tag, "ADP detach event triggered...")
        viewCallbackRef?.get()?.onDeviceFallen(deviceType, reason)
    }

    override fun onDeviceError(deviceType: String, reason: String) {
        logger.logToTracPatchFile(tag, "ADP detach event triggered...")
        viewCallbackRef?.get()?.onDeviceFallen(deviceType, reason)
    }

    /**
     * Each state callback from here on logs one line and calls one fixed view method; go by the
     * view call, not the log text, when tracing behaviour.
     */
    override fun onDisconnected() {
        logger.logToTracPatchFile(tag, "On BLE State OFF EVENT")
        viewCallbackRef?.get()?.onBluetoothSwitchedOff()
    }

    /**
     * Only logs; the view gets no call.
     */
    override fun onConnected() {
        logger.logToTracPatchFile(tag, "On BLE State ON EVENT")
    }

    override fun onScanStarted() {
        logger.logToTracPatchFile(tag, "On BLE State CONNECTED EVENT")
        viewCallbackRef?.get()?.onScreenResumed()
    }

    override fun onTestStarted() {
        logger.logToTracPatchFile(tag, "On BLE State DISCONNECTED EVENT")
        viewCallbackRef?.get()?.onConnectionDropped()
    }

    override fun onVisible(isVisible: Boolean) {
        logger.logToTracPatchFile(tag, "Instant On Tibia State DISCONNECTED EVENT: $isVisible")
        viewCallbackRef?.get()?.onForegroundRestored()
    }

    /**
     * Only true reaches onConnectionLost; false is logged and ignored.
     */
    override fun onEnabled(isEnabled: Boolean) {
        logger.logToTracPatchFile(tag, "On Tibia State DISCONNECTED EVENT: $isEnabled")
        if (isEnabled) {
            viewCallbackRef?.get()?.onConnectionLost()
        }
    }

    override fun onPause() {
        viewCallbackRef?.get()?.onDeviceReconnecting()
    }

    /**
     * Always reports a false status along with the service's fault message.
     */
    override fun onFault(faultInformation: FaultInformation) {
        viewCallbackRef?.get()?.onOperationAborted(false, faultInformation.faultMessage)
    }

    /**
     * Acts only after startScanWithTimer has created a timer. It cancels the timeout and re-enters
     * startRomScan, which now checks the connected state and sensor attachment. The field is
     * cleared after cancel, so a later result does nothing unless a new timer was started.
     */
    override fun onTestResult(status: Boolean) {
        if (countDownTimer != null) {
            countDownTimer!!.cancel()
            countDownTimer = null
            startRomScan(activity)
        }
    }

    // ─── Lifecycle ───

    override fun stop() {
        // After stop, pending network callbacks and receiver results find a null reference and do
        // nothing.
        releaseReceivers()
        viewCallbackRef = null
    }

    private fun releaseReceivers() {
        // The safe calls cover the case where startBleService never ran and the receivers are
        // still null.
        bleMainReceiver?.clearListener()
        exerciseReceiver?.clear()
        faultReceiver?.clear()
    }
}
