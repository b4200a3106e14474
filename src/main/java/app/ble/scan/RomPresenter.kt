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
import com.lanlero.models.CommonAPIResponse
import com.lanlero.models.goalmeter.GetGoalMeterResponse
import com.lanlero.models.qosalerts.QosSensorsModel
import com.lanlero.models.romdata.ROMDataModel
import org.json.JSONObject
import app.ble.scan.RomDataContracts.RomDataPresenter
import app.ble.scan.RomDataContracts.RomDataView
import java.lang.ref.WeakReference
import java.util.Collections

/**
 * Controls ROM scanning, TracPatch readiness checks, data upload, and status updates.
 */
class RomPresenter(viewCallback: RomDataView) : RomDataListener, FaultListener,
                                                DeviceStateListener, RomDataPresenter {
  private var bleMainReceiver: BLEMainResultReceiver? = null
  private var exerciseReceiver: ExerciseReceiver? = null
  private var faultReceiver: GetFaultResultReceiver? = null
  private val TAG = RomPresenter::class.java.simpleName
  private val logger: Logger = Logger.getOrCreate()
  /**
   * The view is held weakly, so the presenter never keeps it alive. Once it is collected, or once
   * stop sets this to null, every view callback is silently dropped.
   */
  private var viewRef: WeakReference<RomDataView>? = null
  /**
   * Set only in startBleService. startScanTimer, onValidated, onSaved and onTestResult read it, so
   * calling any of them earlier throws UninitializedPropertyAccessException.
   */
  private lateinit var activity: Activity
  private val apiClient: RequestSender = RequestSender(ApiClient())
  private var scanTimer: CountDownTimer? = null

  init {
    viewRef = WeakReference(viewCallback)
  }

  override fun onDataError(deviceType: String, reason: String) {
    super.onDataError(deviceType, reason)
  }

  override fun onBatteryLevel(percent: Int) {
    super.onBatteryLevel(percent)
  }

  override fun onRssiChanged(rssi: Int) {
    super.onRssiChanged(rssi)
  }

  override fun onSignalUpdate(option: Int) {
    super.onSignalUpdate(option)
  }

  override fun onResume() {
    super.onResume()
  }

  /**
   * Requests the goal meter data from the API
   * and forwards the result to the view.
   */
  override fun requestGoalMeter() {
    apiClient.sendRequest(
        buildGoalMeterRequest(),
        { requestId: Int, responseData: Any?, error: VolleyErrorHelper? ->
          if (error != null) {
            val errMessage = error.errorMessage
            viewRef?.get()?.onResultReceived(
                false, null, errMessage
                                                )
          }
          else {
            // With no error, responseData must be a non-null GetGoalMeterResponse. Anything else
            // throws here.
            val responseHandler = responseData as GetGoalMeterResponse
            responseHandler.let { response ->
              when (response.success) {
                true -> {
                  viewRef?.get()?.onResultReceived(
                      true, response.result, ""
                                                   )
                }
                else -> {
                  // Status code 4004 goes to onError instead of onResultReceived. Any
                  // other failure code passes the server message as the error.
                  when (response.statusCode) {
                    4004 -> {
                      viewRef?.get()?.onError(
                          response.message
                                                        )
                    }
                    else -> {
                      viewRef?.get()?.onResultReceived(
                          false, null, response.message
                                                       )
                    }
                  }
                }
              }
            }
          }
        }
                                          )
  }

  /**
   * Builds and returns the request object
   * with all parameters required to fetch the goal meter from API
   */
  private fun buildGoalMeterRequest(): ApiRequest {
    // Throws if the application instance is null. The patient id is formatted into the endpoint
    // URL template.
    val userInfoResponse = ConsensusApplication.getInstance()!!.userSecurePreferences.patientId
    val requestModel = ApiRequest()
    requestModel.methodType = 0
    requestModel.methodUrl = String.format(ApiEndpoints.GoalMeterEndpoint.INSTANCE.url, userInfoResponse)
    requestModel.requestCode = ApiEndpoints.GoalMeterEndpoint.INSTANCE.routeId
    requestModel.parameters = HashMap<String, Any>()
    requestModel.requestTag = TAG
    return requestModel
  }

  /**
   * Uploads the flexion and extension extremes of the given ROM data
   * and forwards the result to the view.
   */
  override fun submitRomData(romData: ArrayList<ROMDataModel>) {
    // This is the same list instance, so the sort in buildRomUploadRequest reorders the caller's
    // data.
    val romTests = romData
    apiClient.sendRequest(
        buildRomUploadRequest(romTests),
        { requestId: Int, responseData: Any?, error: VolleyErrorHelper? ->
          if (error != null) {
            val errMessage = error.errorMessage
            viewRef?.get()?.onValidated(
                false, errMessage
                                             )
          }
          else {
            val responseHandler = responseData as CommonAPIResponse
            responseHandler.let { response ->
              when (response.success!!) {
                true -> {
                  viewRef?.get()?.onValidated(
                      true, response.message
                                                   )
                }
                else -> {
                  when (response.statusCode!!) {
                    4004 -> {
                      viewRef?.get()?.onError(
                          response.message
                                                        )
                    }
                    else -> {
                      viewRef?.get()?.onValidated(
                          false, response.message
                                                       )
                    }
                  }
                }
              }
            }
          }
        }
                                          )
  }

  /**
   * Builds and returns the request object
   * with all parameters required to upload ROM Data to API.
   * The list is sorted by angle, so its last entry is the flexion
   * and its first entry the extension.
   */
  private fun buildRomUploadRequest(list: ArrayList<ROMDataModel>): JsonRequestFormat {
    val requestModel = JsonRequestFormat()
    val userInfoResponse = ConsensusApplication.getInstance()!!.userSecurePreferences.patientId
    val romTests = list
    // RomAngleComparator sets the order, so the first and last entries are the extremes only for
    // the ordering it defines.
    Collections.sort(
        romTests, RomAngleComparator()
                    )
    // Collections.sort reorders the caller's list in place, because romTests is the same list that
    // submitRomData passed in. GoalMeterActivity submits only non-empty lists. With one entry,
    // that entry supplies both the flexion and the extension values.
    val maxFlexion: Int = romTests.get(romTests.size - 1).romAngle
    val maxExtension: Int = romTests.get(0).romAngle
    // The Flex* keys read from the same record as maxFlexion, and the Ext* keys from the same
    // record as maxExtension, so each angle is sent with its own accuracy values.
    val maxFlexionRecord = romTests.get(romTests.size - 1)
    val maxExtensionRecord = romTests.get(0)
    val bodyParams = JSONObject()
    bodyParams.put(
        "PatientID", userInfoResponse
                  )
    // ExerciseSet and IsPatientAssisted are always sent as the fixed values "1" and false,
    // whatever the list holds.
    bodyParams.put(
        "ExerciseSet", "1"
                  )
    bodyParams.put(
        "Flexion", maxFlexion
                  )
    bodyParams.put(
        "Extension", maxExtension
                  )
    bodyParams.put(
        "IsPatientAssisted", false
                  )
    bodyParams.put(
        "FlexCombinedAccuracy", maxFlexionRecord.compositeAccuracy
                  )
    bodyParams.put(
        "FlexFGyroAccuracy", maxFlexionRecord.wGyroAccuracy
                  )
    bodyParams.put(
        "FlexFAccAccuracy", maxFlexionRecord.wAccelAccuracy
                  )
    bodyParams.put(
        "FlexFMgmAccuracy", maxFlexionRecord.wMagnetAccuracy
                  )
    bodyParams.put(
        "FlexFOriAccuracy", maxFlexionRecord.wOrientation
                  )
    bodyParams.put(
        "FlexTGyroAccuracy", maxFlexionRecord.bGyroAccuracy
                  )
    bodyParams.put(
        "FlexTAccAccuracy", maxFlexionRecord.bAccelAccuracy
                  )
    bodyParams.put(
        "FlexTMgmAccuracy", maxFlexionRecord.bMagnetAccuracy
                  )
    bodyParams.put(
        "FlexTOriAccuracy", maxFlexionRecord.bOrientation
                  )
    bodyParams.put(
        "ExtCombinedAccuracy", maxExtensionRecord.compositeAccuracy
                  )
    bodyParams.put(
        "ExtFGyroAccuracy", maxExtensionRecord.wGyroAccuracy
                  )
    bodyParams.put(
        "ExtFAccAccuracy", maxExtensionRecord.wAccelAccuracy
                  )
    bodyParams.put(
        "ExtFMgmAccuracy", maxExtensionRecord.wMagnetAccuracy
                  )
    bodyParams.put(
        "ExtFOriAccuracy", maxExtensionRecord.wOrientation
                  )
    bodyParams.put(
        "ExtTGyroAccuracy", maxExtensionRecord.bGyroAccuracy
                  )
    bodyParams.put(
        "ExtTAccAccuracy", maxExtensionRecord.bAccelAccuracy
                  )
    bodyParams.put(
        "ExtTMgmAccuracy", maxExtensionRecord.bMagnetAccuracy
                  )
    bodyParams.put(
        "ExtTOriAccuracy", maxExtensionRecord.bOrientation
                  )
    requestModel.methodType = 1
    requestModel.methodUrl = ApiEndpoints.SetRomTestEndpoint.INSTANCE.url
    requestModel.requestCode = ApiEndpoints.SetRomTestEndpoint.INSTANCE.routeId
    requestModel.parameters = bodyParams
    requestModel.requestTag = TAG
    return requestModel
  }

  /**
   * Sends the request built by buildStatusRequest
   * and forwards the result to the view.
   */
  override fun onStatusRequest() {
    apiClient.sendRequest(
        buildStatusRequest(),
        { requestId: Int, responseData: Any?, error: VolleyErrorHelper? ->
          if (error != null) {
            val errMessage = error.errorMessage
            viewRef?.get()?.onDetachResult(
                false, errMessage
                                          )
          }
          else {
            val responseHandler = responseData as CommonAPIResponse
            responseHandler.let { response ->
              when (response.success!!) {
                true -> {
                  viewRef?.get()?.onDetachResult(
                      true, response.message
                                                )
                }
                else -> {
                  when (response.statusCode) {
                    4004 -> {
                      viewRef?.get()?.onError(
                          response.message
                                                        )
                    }
                    else -> {
                      viewRef?.get()?.onDetachResult(
                          false, response.message
                                                    )
                    }
                  }
                }
              }
            }
          }
        }
                                          )
  }

  /**
   * Builds and returns the request object
   */
  private fun buildStatusRequest(): ApiRequest {
    val userInfoResponse = ConsensusApplication.getInstance()!!.userSecurePreferences.patientId
    val requestModel = ApiRequest()
    requestModel.methodType = 1
    // The patient id fills the placeholder in the reset endpoint URL, the same way as in
    // buildGoalMeterRequest.
    requestModel.methodUrl = String.format(ApiEndpoints.ResetGoalMeterEndpoint.INSTANCE.url, userInfoResponse)
    requestModel.requestCode = ApiEndpoints.ResetGoalMeterEndpoint.INSTANCE.routeId
    requestModel.parameters = HashMap<String, Any>()
    requestModel.requestTag = TAG
    return requestModel
  }

  /**
   * Starts the BLE service and hands it the receivers
   * for the main, exercise and fault results.
   *
   * @param activity the referenced activity.
   */
  override fun startBleService(activity: Activity) {
    this.activity = activity
    // Handler() binds to the calling thread's Looper and throws if that thread has none. Receiver
    // callbacks are then posted to this thread.
    bleMainReceiver = BLEMainResultReceiver(
        Handler(), this
                                           )
    exerciseReceiver = ExerciseReceiver(
        Handler(), this
                                       )
    faultReceiver = GetFaultResultReceiver(
        Handler(), this
                                          )
    val bleService = Intent(
        activity.applicationContext, BLEManagerService::class.java
                           )
    // The three receivers reach the service only through these extras. They stay wired to this
    // presenter until unregisterReceivers clears them.
    bleService.putExtra(
        "com.lanlero.action.MAIN_RESULT_RECEIVER_KEY", bleMainReceiver
                       )
    bleService.putExtra(
        "com.lanlero.action.ROM_RECEIVER_KEY", exerciseReceiver
                       )
    bleService.putExtra(
        "com.lanlero.action.GET_FAULTS_RECEIVER_KEY", faultReceiver
                       )
    activity.startService(bleService)
  }

  /**
   * Starts the ROM test when the TracPatch is connected and
   * both ADPs are attached; otherwise shows which ADP is detached.
   * When not connected, scans for the device with a timeout.
   *
   * @param activity the referenced activity.
   */
  override fun checkDeviceAndStartRom(activity: Activity) {
    // Only state 103 goes on to the ADP attach checks. Any other value starts a scan-and-connect
    // with a timeout.
    if (BLEManagerService.getConnectionState() == 103) {
      // Both-detached is tested first, so the combined message is shown instead of the white-only
      // one when neither ADP is attached.
      if (!QosSensorsModel.getInstance().adpWhiteAttached &&
          !QosSensorsModel.getInstance().adpBlueAttached) {
        val errorMessage = activity.getString(R.string.tp_detached_common_message)
        viewRef?.get()?.onMessage(errorMessage)
      }
      else if (!QosSensorsModel.getInstance().adpWhiteAttached) {
        val errorMessage = activity.getString(R.string.tp_white_detached)
        viewRef?.get()?.onMessage(errorMessage)
      }
      else if (!QosSensorsModel.getInstance().adpBlueAttached) {
        val errorMessage = activity.getString(R.string.tp_blue_detached)
        viewRef?.get()?.onMessage(errorMessage)
      }
      else {
        val bleService = Intent(
            activity.applicationContext, BLEManagerService::class.java
                               )
        bleService.putExtra(
            "com.lanlero.action.BLE_ACTION_KEY", "com.lanlero.action.BLE_ACTION_START_ROM"
                           )
        activity.startService(bleService)
      }
    }
    else {
      // Even here the scan uses the activity stored by startBleService, not the activity
      // parameter.
      startScanTimer()
    }
  }

  /**
   * Asks the service to scan and connect before starting the ROM test,
   * then starts the scan timeout timer.
   */
  private fun startScanTimer() {
    val bleService = Intent(
        activity.applicationContext, BLEManagerService::class.java
                           )
    bleService.putExtra(
        "com.lanlero.action.BLE_ACTION_KEY", "com.lanlero.action.BLE_ACTION_START_ROM"
                       )
    bleService.putExtra(
        "com.lanlero.action.key.BT_SCAN_AND_CONNECT_KEY", "connect"
                       )
    activity.startService(bleService)
    // The timer runs 20000 ms and ticks every 1000 ms, which gives about 20 log lines before
    // onTpNotFound is called.
    scanTimer?.cancel()
    scanTimer = object : CountDownTimer(20000, 1000) {
      /**
       * Callback fired on regular interval.
       * @param millisUntilFinished The amount of time until finished.
       */
      override fun onTick(millisUntilFinished: Long) {
        logger.info(
            "timer", "---->Scan Timer is running..."
                   )
      }

      /**
       * Callback fired when the time is up.
       */
      override fun onFinish() {
        viewRef?.get()?.onTpNotFound()
      }
    }
    scanTimer?.start()
  }

  /**
   * Asks the service to stop the ROM test when the TracPatch is connected;
   * otherwise tells the view that the ROM test is stopped.
   *
   * @param activity the referenced activity.
   */
  override fun stopRomService(activity: Activity) {
    // When the state is not 103, nothing is sent to the service and the view is told the test has
    // stopped.
    if (BLEManagerService.getConnectionState() == 103) {
      val bleService = Intent(
          activity.applicationContext, BLEManagerService::class.java
                             )
      bleService.putExtra(
          "com.lanlero.action.BLE_ACTION_KEY", "com.lanlero.action.BLE_ACTION_STOP_ROM"
                         )
      activity.startService(bleService)
    }
    else {
      viewRef?.get()?.onConnectionDropped()
    }
  }

  /**
   * Request the Fault State from ADP
   *
   * @param activity the referenced activity.
   */
  fun requestFaults(activity: Activity) {
    val bleService = Intent(
        activity.applicationContext, BLEManagerService::class.java
                           )
    bleService.putExtra(
        "com.lanlero.action.BLE_ACTION_KEY", "com.lanlero.action.BLE_ACTION_GET_FAULTS"
                       )
    activity.startService(bleService)
  }

  /**
   * Event should be called when BLE TP detached event hit
   *
   * @param deviceType the detached device type
   * @param reason     the reason of the detach
   */
  override fun onDeviceError(deviceType: String, reason: String) {
    logger.logToTracPatchFile(TAG, "ADP detach event triggered...")
    viewRef?.get()?.onDataError(deviceType, reason)
  }

  /**
   * Called when the BLE state turns off.
   */
  override fun onDisconnected() {
    logger.logToTracPatchFile(
        TAG, "On BLE State OFF EVENT"
                             )
    viewRef?.get()?.onBleSwitchedOff()
  }

  /**
   * Called when the BLE state turns on.
   */
  override fun onConnected() {
    logger.logToTracPatchFile(
        TAG, "On BLE State ON EVENT"
                             )
  }

  /**
   * Called when the BLE state becomes connected.
   */
  override fun onScanStarted() {
    logger.logToTracPatchFile(
        TAG, "On BLE State CONNECTED EVENT"
                             )
    viewRef?.get()?.onBleConnected()
  }

  /**
   * Called when the BLE state becomes disconnected.
   */
  override fun onTestStarted() {
    logger.logToTracPatchFile(
        TAG, "On BLE State DISCONNECTED EVENT"
                             )
    viewRef?.get()?.onConnectionDropped()
  }

  /**
   * Instant On Tibia Disconnected Events.
   *
   * @param tibiaEnabled is tibia enabled?
   */
  override fun onVisible(tibiaEnabled: Boolean) {
    // Unlike onEnabled, this forwards to the view whatever the flag is.
    logger.logToTracPatchFile(
        TAG, "Instant On Tibia State DISCONNECTED EVENT: $tibiaEnabled"
                             )
    viewRef?.get()?.onTibiaConnected()
  }

  /**
   * Tibia Disconnected Events.
   *
   * @param tibiaEnabled is tibia enabled?
   */
  override fun onEnabled(tibiaEnabled: Boolean) {
    logger.logToTracPatchFile(
        TAG, "On Tibia State DISCONNECTED EVENT: $tibiaEnabled"
                             )
    // Only a true flag reaches the view. A false flag is logged and goes no further.
    if (tibiaEnabled) {
      viewRef?.get()?.onTibiaConnectionLost()
    }
  }

  override fun onReset() {

  }

  /**
   * Forwards a successful validation to the view. On failure, the codes
   * "05" (busy) and "07" (life expired) are shown as messages; any other
   * code requests the faults from the ADP.
   *
   * @param success true, validation was successful; false otherwise
   * @param response result or error code
   */
  override fun onValidated(success: Boolean, response: String) {
    if (success) {
      viewRef?.get()?.onSaved(success, response)
    }
    else {
      // Codes are matched as exact strings, so "05" and "07" get messages while "5" or "7" fall
      // through to a fault request.
      when (response) {
        "05" -> {
          val errorMessage = activity.getString(R.string.trac_patch_is_busy)
          viewRef?.get()?.onSaved(
              success, errorMessage
                                            )
        }
        "07" -> {
          val errorMessage = activity.getString(R.string.err_tp_life_expired)
          viewRef?.get()?.onSaved(
              success, errorMessage
                                            )
        }
        else -> {
          // The fault reply is delivered to onFault, through the fault receiver created in
          // startBleService.
          requestFaults(activity)
        }
      }
    }
  }

  /**
   * Forwards a successful save to the view. On failure, the codes
   * "05" (busy) and "07" (life expired) are shown as messages; any other
   * code requests the faults from the ADP.
   *
   * @param success true, save was successful; false otherwise
   * @param response result or error code
   */
  override fun onSaved(success: Boolean, response: String) {
    if (success) {
      viewRef?.get()?.onExerciseStopped(success, response)
    }
    else {
      when (response) {
        "05" -> {
          val errorMessage = activity.getString(R.string.trac_patch_is_busy)
          viewRef?.get()?.onExerciseStopped(
              success, errorMessage
                                      )
        }
        "07" -> {
          val errorMessage = activity.getString(R.string.err_tp_life_expired)
          viewRef?.get()?.onExerciseStopped(
              success, errorMessage
                                      )
        }
        else -> {
          requestFaults(activity)
        }
      }
    }
  }

  /**
   * Forwards the received rom data to the view.
   *
   * @param romDataModel the rom data object.
   */
  override fun onRomDataLoaded(romDataModel: ROMDataModel) {
    viewRef?.get()?.onRomDataLoaded(romDataModel)
  }

  /**
   * Handles the fault event
   *
   * @param faultInformation the retrieved Fault Model
   */
  override fun onFault(faultInformation: FaultInformation) {
    // The view always gets false with the formatted fault text.
    val faultMessage = faultInformation.faultMessage
    viewRef?.get()?.onAbortResult(
        false, faultMessage
                                    )
  }

  override fun onPause() {
    viewRef?.get()?.onBleConnectionLost()
  }

  /**
   * Clears the listeners of the BLE receivers
   * and drops the view reference.
   */
  override fun stop() {
    // Listeners are cleared first, so later service results do not call back into this presenter.
    unregisterReceivers()
    viewRef = null
  }

  private fun unregisterReceivers() {
    bleMainReceiver?.clearListener()
    exerciseReceiver?.clear()
    faultReceiver?.clear()
  }

  /**
   * If the scan timer was started, cancels it and
   * checks the device again to start the ROM test.
   *
   * @param result the reported result
   */
  override fun onTestResult(result: Boolean) {
    // Nothing happens until a scan timer has been created. The timer is cancelled and cleared, so
    // a later result does nothing unless the device check, which may start a fresh 20 s timer if
    // the device is still not in state 103, started a new one.
    scanTimer?.let {
      it.cancel()
      scanTimer = null
      checkDeviceAndStartRom(activity)
    }
  }
}
