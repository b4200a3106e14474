/*
 * Fetches the patient's device configuration, posts activation and expiration dates, and drives
 * the device activation sequence through a bound BLE service. launch must run first: it stores the
 * activity that later service intents use and registers three result receivers that report back to
 * this presenter's listener methods. startWithParams sends the activation command at once when the
 * service reports state 103; otherwise it saves the arguments, starts a scan-and-connect request
 * and a 20-second timer, and onTestResult replays the saved call once. All results reach the view
 * through a weak reference that stop clears.
 */
package app.ble.scan

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.os.Handler
import com.lanlero.bleservice.BLEManagerService
import com.lanlero.bleservice.blewrapper.configure.BLEActivationResultReceiver
import com.lanlero.bleservice.blewrapper.getfault.FaultInformation
import com.lanlero.bleservice.blewrapper.getfault.GetFaultResultReceiver
import com.lanlero.bleservice.blewrapper.mainreceiver.BLEMainResultReceiver
import com.lanlero.core.ConsensusApplication
import com.lanlero.hp.R
import com.lanlero.models.CommonAPIResponse
import com.lanlero.models.configuredevices.DeviceConfigurationResponse
import java.io.Serializable
import java.lang.ref.WeakReference
import app.ble.scan.ApiEndpoints.CalibrationEndpoint
import app.ble.scan.ApiEndpoints.PatientCalibrationEndpoint
import app.ble.scan.DeviceConfigurator.DeviceConfigActions
import app.ble.scan.DeviceConfigurator.DeviceConfigCallbacks
import app.ble.scan.DeviceStateListener as BleEventListener

class BleActivationPresenter(viewCallback: DeviceConfigCallbacks) :
    MessageListener,
    FaultListener, BleEventListener, DeviceConfigActions {
    private val logTag = BleActivationPresenter::class.java.simpleName
    private var timer: CountDownTimer? = null
    /**
     * Held weakly so the presenter does not keep the view alive; every call goes through get(), so
     * once the view is collected or stop nulls this field, each callback quietly does nothing.
     */
    private var viewCallback: WeakReference<DeviceConfigCallbacks>? = null
    private val appStore: Logger
    private val requestSender: RequestSender
    private var mainResultReceiver: BLEMainResultReceiver? = null
    private var bleActivationResultReceiver: BLEActivationResultReceiver? = null
    private var bleFaultResultReceiver: GetFaultResultReceiver? = null
    private var activity: Activity? = null
    /**
     * Both retry fields are assigned only in startWithParams, just before scanAndConnect, which is
     * the only place the timer is created, so onTestResult reads them only when they are set.
     */
    private lateinit var requestDataForRetry: Map<String, Any>
    private lateinit var activityForRetry: Context

    init {
        appStore = Logger.getOrCreate()
        this.viewCallback = WeakReference(viewCallback)
        requestSender = RequestSender(ApiClient())
    }

    override fun onViewResumed() {
        // Checks run in order: a network error goes to onFirmwareVersion, then success goes to
        // onConfigured, then statusCode 4004 goes to onConfigError, and any other failure message
        // goes to onFirmwareVersion.
        requestSender.sendRequest(buildDeviceConfigRequest()) { requestCode: Int, response: Any?, networkError: VolleyErrorHelper? ->
            if (networkError != null) {
                viewCallback?.get()
                    ?.onFirmwareVersion(networkError.errorMessage)
                return@sendRequest
            }

            val serverResponse = response as DeviceConfigurationResponse
            if (serverResponse.success) {
                viewCallback?.get()?.onConfigured(serverResponse.result)
                return@sendRequest
            }

            if (serverResponse.statusCode == 4004) {
                viewCallback?.get()?.onConfigError(serverResponse.message)
                return@sendRequest
            }

            viewCallback?.get()?.onFirmwareVersion(serverResponse.message)
        }
    }

    private fun buildDeviceConfigRequest(): ApiRequest {
        // The !! throws if the application instance is not yet available.
        val consensusApplication =
            ConsensusApplication.getInstance()!!
        val currentPatientId = consensusApplication.userSecurePreferences.patientId
        val deviceConfigRequest = ApiRequest()
        deviceConfigRequest.method = 0
        // String.format fills the endpoint's URL pattern with the current patient ID, so each
        // patient gets its own configuration URL; the params map is left empty.
        deviceConfigRequest.url = String.format(PatientCalibrationEndpoint.INSTANCE.url, currentPatientId)
        deviceConfigRequest.routeId = PatientCalibrationEndpoint.INSTANCE.routeId
        deviceConfigRequest.params = HashMap<String, Any>()
        deviceConfigRequest.tag = logTag
        return deviceConfigRequest
    }

    override fun showDialog(activation: String, expiration: String, placement: Int) {
        requestSender.sendRequest(
            buildActivationRequest(activation, expiration, placement)
        ) { requestCode: Int, response: Any?, networkError: VolleyErrorHelper? ->
            if (networkError != null) {
                viewCallback?.get()
                    ?.onModel(networkError.errorMessage)
                return@sendRequest
            }

            val serverResponse = response as CommonAPIResponse
            // Only a success value of true takes this branch. When
            // message is null, nothing is shown.
            if (serverResponse.success == true) {
                val view = viewCallback?.get()
                if (view != null) {
                    view.onSerialNumber(serverResponse.message)
                    return@sendRequest
                }
            }

            // This point is reached when success is false or null, and also when it is true but
            // the view has been released, in which case the call below finds no view.
            val message = serverResponse.message
            if (message != null) {
                viewCallback?.get()?.onModel(message)
            }
        }
    }

    private fun buildActivationRequest(activationDate: String, expirationDate: String, placement: Int): ApiRequest {
        val consensusApplication =
            ConsensusApplication.getInstance()!!
        val currentPatientId = consensusApplication.userSecurePreferences.patientId
        val activationRequest = ApiRequest()
        activationRequest.method = 1
        activationRequest.url = CalibrationEndpoint.INSTANCE.url
        activationRequest.routeId = CalibrationEndpoint.INSTANCE.routeId
        val requestParams: MutableMap<String, String> = HashMap()
        requestParams["ActivationDate"] = activationDate
        requestParams["ExpirationDate"] = expirationDate
        // Empty-string concatenation turns values into text, e.g. placement 2 becomes "2".
        requestParams["PatientID"] = "" + currentPatientId
        requestParams["TracPatchPlacement"] = "" + placement
        // The same placement value is sent under both TracPatchPlacement and ReplacementSide.
        requestParams["ReplacementSide"] = "" + placement
        activationRequest.params = requestParams
        activationRequest.tag = logTag
        return activationRequest
    }

    override fun startWithParams(activity: Context, requestData: Map<String, Any>) {
        // Already connected: send the activation command directly; otherwise scan and connect first
        if (BLEManagerService.getConnectionState() == 103) {
            val serviceIntent =
                Intent(activity.applicationContext, BLEManagerService::class.java)
            serviceIntent.putExtra(
                "com.lanlero.action.BLE_ACTION_KEY",
                "com.lanlero.action.BLE_ACTION_ACTIVATE_DEVICES"
            )
            // The cast requires the map's runtime class to be Serializable, for example a HashMap;
            // otherwise it throws ClassCastException before the service starts.
            serviceIntent.putExtra("com.lanlero.action.BLE_COMMAND_KEY", requestData as Serializable)
            activity.startService(serviceIntent)
        } else {
            // The passed context is kept only for the retry; scanAndConnect itself uses the
            // activity stored by launch.
            this.activityForRetry = activity
            this.requestDataForRetry = requestData
            scanAndConnect()
        }
    }

    private fun scanAndConnect() {
        val serviceIntent =
            Intent(activity?.applicationContext, BLEManagerService::class.java)
        serviceIntent.putExtra(
            "com.lanlero.action.BLE_ACTION_KEY",
            "com.lanlero.action.BLE_ACTION_ACTIVATE_DEVICES"
        )
        // This intent carries no command data. The saved request is resent later from onTestResult
        // once the timer is still pending.
        serviceIntent.putExtra("com.lanlero.action.key.BT_SCAN_AND_CONNECT_KEY", "connect")
        activity?.startService(serviceIntent)
        // The scan window is 20000 ms with 1000 ms ticks, so about 20 log lines, after which
        // progress is hidden.
        timer?.cancel()
        timer = object : CountDownTimer(
            20000, 1000
        ) {
            override fun onTick(millisUntilFinished: Long) {
                appStore.info("timer", "---->Scan Timer is running...")
            }

            override fun onFinish() {
                viewCallback?.get()?.onHideProgress()
            }
        }
        // Scanning timer will start...
        timer?.start()
    }

    override fun launch(activity: Activity) {
        this.activity = activity
        // Handler() binds to the calling thread's Looper, so launch must be called on a thread
        // that has one, normally the main thread, and the receivers' callbacks arrive there.
        mainResultReceiver = BLEMainResultReceiver(Handler(), this)
        bleActivationResultReceiver = BLEActivationResultReceiver(Handler(), this)
        bleFaultResultReceiver = GetFaultResultReceiver(Handler(), this)
        val serviceIntent = Intent(activity.applicationContext, BLEManagerService::class.java)
        serviceIntent.putExtra(
            "com.lanlero.action.MAIN_RESULT_RECEIVER_KEY",
            mainResultReceiver
        )
        serviceIntent.putExtra(
            "com.lanlero.action.CONFIGURE_SCREEN_RECEIVER_KEY",
            bleActivationResultReceiver
        )
        serviceIntent.putExtra(
            "com.lanlero.action.GET_FAULTS_RECEIVER_KEY",
            bleFaultResultReceiver
        )
        // One service start hands all three receivers to the service; each receiver was built with
        // this presenter as its listener.
        activity.startService(serviceIntent)
    }

    /**
     * Each receiver is detached before its reference is dropped; because the fields end up null, a
     * second call does nothing.
     */
    private fun clearListeners() {
        if (mainResultReceiver != null) {
            mainResultReceiver!!.clearListener()
        }

        if (bleActivationResultReceiver != null) {
            bleActivationResultReceiver!!.clear()
        }

        if (bleFaultResultReceiver != null) {
            bleFaultResultReceiver!!.clear()
        }

        mainResultReceiver = null
        bleActivationResultReceiver = null
        bleFaultResultReceiver = null
    }

    override fun stop() {
        clearListeners()
        // After this, every view callback becomes a no-op, including timer and receiver callbacks
        // that arrive late.
        viewCallback = null
    }

    override fun onComplete() {
        viewCallback?.get()?.onReadyForActivation()
    }

    override fun onError(errorMessage: String) {
        // Four device error codes map to fixed string resources shown through onAddress and end
        // here; any other code asks the service for fault details instead, which come back through
        // onFault.
        when (errorMessage) {
            "03" -> {
                activity?.let {
                    viewCallback?.get()
                        ?.onAddress(it.getString(R.string.err_TP_containts_invalid))
                }
                return
            }
            "05" -> {
                activity?.let {
                    viewCallback?.get()?.onAddress(it.getString(R.string.err_tp_busy))
                }
                return
            }
            "07" -> {
                activity?.let {
                    viewCallback?.get()?.onAddress(it.getString(R.string.err_tp_life_expired))
                }
                return
            }
            "0F" -> {
                activity?.let {
                    viewCallback?.get()?.onAddress(it.getString(R.string.err_TP))
                }
                return
            }
        }

        // Uses the activity stored by launch, so it depends on launch having run.
        val serviceIntent =
            Intent(activity?.applicationContext, BLEManagerService::class.java)
        serviceIntent.putExtra(
            "com.lanlero.action.BLE_ACTION_KEY",
            "com.lanlero.action.BLE_ACTION_GET_FAULTS"
        )
        activity?.startService(serviceIntent)
    }

    override fun onDisconnected() {
        viewCallback?.get()?.onDeviceNotConnected()
    }

    override fun onTestStarted() {
        // A test start is reported to the view the same way as a disconnect.
        viewCallback?.get()?.onDeviceNotConnected()
    }

    override fun onPause() {
        viewCallback?.get()?.onShowProgress()
    }

    override fun onFault(faultInformation: FaultInformation) {
        viewCallback?.get()?.onAddress(faultInformation.faultMessage)
    }

    override fun onConnected() {
    }

    override fun onReset() {
    }

    override fun onScanStarted() {
    }

    override fun onSignalUpdate(signal: Int) {
    }

    override fun onBatteryLevel(battery: Int) {
    }

    override fun onRssiChanged(rssiLevel: Int) {
    }

    override fun onTestResult(result: Boolean) {
        // timer is non-null only after a scan has started, and is cleared here, so the retry runs
        // once per scan. The retry may scan again and start a new timer if still not connected.
        if (timer != null) {
            timer!!.cancel()
            timer = null
            startWithParams(activityForRetry, requestDataForRetry)
        }
    }
}
