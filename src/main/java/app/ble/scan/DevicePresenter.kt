/*
 * Presents patient data and Bluetooth patch scans to a view that is held only weakly, and stores
 * the result of patch assignment. Each network action builds an ApiRequest in a private helper and
 * sends it through one RequestSender. Its callback reports an error as a toast or routes the
 * response's statusCode to a view method. startEdit or openEditor sets scanType and clears
 * foundDevices; onDeviceFound then filters device names by the prefix for that type, and
 * onScanFinished hands the list to the view and resets scanType to 0.
 */
package app.ble.scan

import android.app.Activity
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.os.Handler
import com.afollestad.materialdialogs.MaterialDialog
import com.lanlero.bleservice.BLEManagerService
import com.lanlero.bleservice.blewrapper.qosalertswrapper.QosAlertsReceiver
import com.lanlero.core.ConsensusApplication
import com.lanlero.features.healthprovider.patientdetail.PatientDetailActivity.Companion.DEVICE_ID_FEMUR_REQUEST_CODE
import com.lanlero.features.healthprovider.patientdetail.PatientDetailActivity.Companion.DEVICE_ID_TIBIA_REQUEST_CODE
import com.lanlero.models.CommonAPIResponse
import com.lanlero.models.patientlistresponse.PatientNotes
import com.lanlero.models.patientspecificdetail.PatientSpecificResponse
import java.lang.ref.WeakReference

class DevicePresenter(viewCallback: PatientNotesContract.View2) : ScanListener, StatusNotifier, PatientNotesContract.Presenter {
    /**
     * One sender serves every request. Each call passes a lambda that receives the request, the
     * response and the error.
     */
    private val apiClient: RequestSender = RequestSender(ApiClient())
    private val logTag: String = DevicePresenter::class.java.simpleName
    /**
     * Created on the first startEdit or openEditor and reused after that, so onError receives this
     * presenter only once, with the first activity passed in.
     */
    private var scanner: Callback<*>? = null
    /**
     * Kept so the receiver given to BLEManagerService in bindActivity stays referenced by this
     * presenter.
     */
    private var qosReceiver: QosAlertsReceiver? = null
    /**
     * Zero between scans. It is set by startEdit or openEditor and cleared by onScanFinished and
     * onBluetoothDisabled.
     */
    private var scanType = 0

    /**
     * Held weakly so a pending network callback does not keep the view alive. Once stop
     * clears it, every later callback finds no view and does nothing.
     */
    private var viewRef: WeakReference<PatientNotesContract.View2>? = null

    private val logger: Logger
    /**
     * Device names from the current scan, with no duplicates. The list is cleared at each scan
     * start, and this same list object is what the view receives.
     */
    private val foundDevices = ArrayList<String>()


    init {
        logger = Logger.getOrCreate()
        this.viewRef = WeakReference(viewCallback)
    }

    override fun bindActivity(activity: Activity) {
        val bleIntent = Intent(activity.applicationContext, BLEManagerService::class.java)
        // Handler() binds to the looper of the thread calling bindActivity, and this presenter is
        // passed to the receiver along with it.
        qosReceiver = QosAlertsReceiver(Handler(), this)
        bleIntent.putExtra("com.lanlero.action.QOS_ALERT_KEY", qosReceiver)
        activity.startService(bleIntent)
    }

    /**
     * The response and error are both logged at error level before any branch. A non-null error
     * shows a toast; otherwise the response is cast to PatientSpecificResponse, which throws if it
     * is another type.
     */
    override fun selectItem(id: Int) {
        apiClient.sendRequest(this.buildPatientDetailRequest(id), { request, response, error ->
            logger.error(this.logTag, error.toString())
            logger.error(this.logTag, response.toString())
            if (error != null) {
                this.viewRef?.get()?.showToast(error.errorMessage)
            } else {
                val patientResponse = response as PatientSpecificResponse
                when {
                    // Code 2000 with a detail shows the detail, and 4000 sends the message to
                    // setName. Any other code, or 2000 without a detail, changes nothing on the
                    // view.
                    patientResponse.statusCode == 2000 && patientResponse.patientSpecificDetail != null -> {
                        val patientDetail = patientResponse.patientSpecificDetail
                        this.viewRef?.get()?.showPatientDetail(patientDetail!!)
                    }
                    // message must be non-null here, or the !! throws inside the callback.
                    patientResponse.statusCode == 4000 -> this.viewRef?.get()?.setName(patientResponse.message!!)
                }
            }
        })
    }

    private fun buildPatientDetailRequest(patientId: Int): ApiRequest {
        val request = ApiRequest()
        request.method = 0
        // patientId is formatted into the endpoint URL, so the params map is sent empty.
        val url = String.format(ApiEndpoints.PatientDetailsEndpoint.INSTANCE.url, patientId)
        request.url = url
        request.routeId = ApiEndpoints.PatientDetailsEndpoint.INSTANCE.routeId
        request.params = HashMap<String, Any>()
        request.tag = this.logTag
        return request
    }

    override fun onItemChanged(fromPosition: Int, toPosition: Int) {
        // fromPosition is sent as the patient id. The reply is only logged and the view is not
        // touched.
        apiClient.sendRequest(this.buildNotificationRequest(fromPosition), { request, response, error -> this.logger.error(this.logTag, "Update notification response: " + error?.errorMessage) })
    }

    private fun buildNotificationRequest(patientId: Int): ApiRequest {
        val request = ApiRequest()
        request.method = 1
        val url = String.format(ApiEndpoints.PatientNotifiedEndpoint.INSTANCE.url, patientId)
        request.url = url
        request.routeId = ApiEndpoints.PatientNotifiedEndpoint.INSTANCE.routeId
        val postParams = HashMap<String, Any>()
        request.params = postParams
        request.tag = this.logTag
        return request
    }

    override fun updateStatus(message: String, id: Int) {
        apiClient.sendRequest(this.buildMessageRequest(id, message), { request, response, error ->
            logger.error(this.logTag, error.toString())
            logger.error(this.logTag, response.toString())
            if (error != null) {
                this.viewRef?.get()?.showToast(error.errorMessage)
            } else {
                val notesResponse = response as CommonAPIResponse
                when {
                    // Unlike selectItem, any status other than 2000 or 4000 is shown as a toast
                    // with the server message.
                    notesResponse.statusCode == 2000 -> this.viewRef?.get()?.showMessage(notesResponse.message)
                    notesResponse.statusCode == 4000 -> this.viewRef?.get()?.setName(notesResponse.message)
                    else -> this.viewRef?.get()?.showToast(notesResponse.message)
                }
            }
        })
    }

    private fun buildMessageRequest(patientId: Int, note: String): ApiRequest {
        val request = ApiRequest()
        request.method = 1
        request.url = ApiEndpoints.SendMessageEndpoint.INSTANCE.url
        request.routeId = ApiEndpoints.SendMessageEndpoint.INSTANCE.routeId
        val postParams = HashMap<String, Any>()
        // Patient id and message text go in the body under the endpoint's own keys, and the URL is
        // used unformatted.
        postParams[ApiEndpoints.SendMessageEndpoint.INSTANCE.idKey] = patientId
        postParams[ApiEndpoints.SendMessageEndpoint.INSTANCE.messageKey] = note
        request.params = postParams
        request.tag = this.logTag
        return request
    }

    /**
     * patientNotes is not sent to the server. On code 2000 it is passed back unchanged to showNote
     * with the server message.
     */
    override fun saveNote(id: Int, note: String, patientId: Int, patientNotes: PatientNotes) {
        apiClient.sendRequest(this.buildNotesRequest(id, note, patientId), { request, response, error ->
            logger.error(this.logTag, error.toString())
            logger.error(this.logTag, response.toString())
            if (error != null) {
                this.viewRef?.get()?.showToast(error.errorMessage)
            } else {
                val notesResponse = response as CommonAPIResponse
                when {
                    notesResponse.statusCode == 2000 -> this.viewRef?.get()?.showNote(notesResponse.message, patientNotes)
                    notesResponse.statusCode == 4000 -> this.viewRef?.get()?.setName(notesResponse.message)
                    else -> this.viewRef?.get()?.showToast(notesResponse.message)
                }
            }
        })
    }

    private fun buildNotesRequest(id: Int, note: String, patientId: Int): ApiRequest {
        // Read with !!, so a missing application instance, preferences or provider id throws
        // NullPointerException before any request is sent.
        val provider_id = ConsensusApplication.getInstance()?.userSecurePreferences?.providerId!!
        val request = ApiRequest()
        request.method = 1
        request.url = ApiEndpoints.PatientNotesEndpoint.INSTANCE.url
        request.routeId = ApiEndpoints.PatientNotesEndpoint.INSTANCE.routeId
        val postParams = HashMap<String, Any>()
        postParams[ApiEndpoints.PatientNotesEndpoint.INSTANCE.idKey] = id
        postParams[ApiEndpoints.PatientNotesEndpoint.INSTANCE.notesKey] = note
        postParams[ApiEndpoints.PatientNotesEndpoint.INSTANCE.patientIdKey] = patientId
        postParams[ApiEndpoints.PatientNotesEndpoint.INSTANCE.providerIdKey] = provider_id
        request.params = postParams
        request.tag = this.logTag
        return request
    }

    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The request codes of the two device scans
        when (requestCode) {
            DEVICE_ID_FEMUR_REQUEST_CODE -> {
                // resultCode is not checked. A null intent or a missing "scan_result" extra
                // reaches the view as an empty string.
                val code = data?.getStringExtra("scan_result")
                viewRef?.get()?.showFailure(code ?: "")
            }
            DEVICE_ID_TIBIA_REQUEST_CODE -> {
                val code = data?.getStringExtra("scan_result")
                viewRef?.get()?.showWarning(code ?: "")
            }
            else -> this.logger.warn(this.logTag, "onActivityResult profile presenter called")
        }
    }

    override fun confirmDialog(isCurrent: Int, femur: String, tibia: String, materialDialog: MaterialDialog) {
        // isCurrent is passed as the first argument of buildDialogRequest, which sends it under
        // patientIdKey.
        apiClient.sendRequest(this.buildDialogRequest(isCurrent, femur, tibia), { request, response, error ->
            logger.error(this.logTag, error.toString())
            logger.error(this.logTag, response.toString())
            if (error != null) {
                this.viewRef?.get()?.showToast(error.errorMessage)
            } else {
                val notesResponse = response as CommonAPIResponse
                // The patch names are saved before the view is told. They are saved whether or not
                // the view is still present, but only on code 2000.
                if (notesResponse.statusCode == 2000) {
                    // The service scans for the stored names, so it finds the patches just assigned.
                    ConsensusApplication.getInstance()?.userSecurePreferences?.setTrackpatchOne(femur)
                    ConsensusApplication.getInstance()?.userSecurePreferences?.setTrackpatchTwo(tibia)
                }
                when {
                    // Codes other than 2000 and 4000 leave the view and the dialog unchanged.
                    notesResponse.statusCode == 2000 -> this.viewRef?.get()?.showNoteDialog(notesResponse.message, materialDialog)
                    notesResponse.statusCode == 4000 -> this.viewRef?.get()?.setName(notesResponse.message)
                }
            }
        })
    }

    private fun buildDialogRequest(id: Int, femunique: String, tibiaunique: String): ApiRequest {
        val request = ApiRequest()
        request.method = 1
        request.url = ApiEndpoints.DeviceDetailsEndpoint.INSTANCE.url
        request.routeId = ApiEndpoints.DeviceDetailsEndpoint.INSTANCE.routeId
        val postParams = HashMap<String, Any>()
        // isCurrentKey is always true, whatever the caller passed.
        postParams[ApiEndpoints.DeviceDetailsEndpoint.INSTANCE.isCurrentKey] = true
        postParams[ApiEndpoints.DeviceDetailsEndpoint.INSTANCE.patientIdKey] = id
        postParams[ApiEndpoints.DeviceDetailsEndpoint.INSTANCE.deviceIdKey] = femunique
        postParams[ApiEndpoints.DeviceDetailsEndpoint.INSTANCE.deviceIdTibiaKey] = tibiaunique
        request.params = postParams
        request.tag = this.logTag
        return request
    }

    override fun startEdit(codeToScan: Int, activity: Activity) {
        // Must be set before onComplete runs, because onDeviceFound and onScanFinished branch on
        // it. Example: startEdit(DEVICE_ID_TIBIA_REQUEST_CODE) keeps only "TPT_" names and ends in
        // showSelectedOptions.
        scanType = codeToScan
        this.foundDevices.clear()
        if (this.scanner == null) {
            this.scanner = BleScanner(activity)
            this.scanner?.onError(this)
        }
        this.scanner?.onComplete()
    }

    /**
     * Same steps as startEdit: set the type, clear the list, create the scanner once, then call
     * onComplete.
     */
    override fun openEditor(codeToScan: Int, activity: Activity) {
        scanType = codeToScan
        this.foundDevices.clear()
        if (this.scanner == null) {
            this.scanner = BleScanner(activity)
            this.scanner?.onError(this)
        }
        this.scanner?.onComplete()
    }

    /**
     * Keeps only devices whose name starts with the prefix for the current scan type: "TPF_" for
     * DEVICE_ID_FEMUR_REQUEST_CODE, "TPT_" for DEVICE_ID_TIBIA_REQUEST_CODE. Devices with no name are ignored.
     */
    override fun onDeviceFound(device: BluetoothDevice) {
        var moduleType = ""
        // Example: during a femur scan, "TPF_12" is kept and "TPT_12" is dropped.
        if (scanType == DEVICE_ID_FEMUR_REQUEST_CODE) {
            moduleType = "TPF_"
        } else if (scanType == DEVICE_ID_TIBIA_REQUEST_CODE) {
            moduleType = "TPT_"
        }
        if (device.name != null && device.name.startsWith(moduleType)) {
            val deviceName = device.name
            // A name seen twice in one scan is stored once, so "TPF_12" reported three times
            // leaves one entry.
            if (this.foundDevices.contains(deviceName)) {
                return
            }
            this.foundDevices.add(deviceName)
        }
    }

    /**
     * The femur scan hands its list to showOptions and the tibia scan to showSelectedOptions.
     */
    override fun onScanFinished() {
        if(scanType == DEVICE_ID_FEMUR_REQUEST_CODE ) {
            viewRef?.get()?.showOptions(foundDevices)
        } else if (scanType == DEVICE_ID_TIBIA_REQUEST_CODE) {
            viewRef?.get()?.showSelectedOptions(foundDevices)
        }
        // Reset after delivery, so reports arriving later are not matched against this scan's
        // prefix.
        scanType = 0
    }

    override fun onBluetoothDisabled() {
        // Only the type is reset. The view gets no list, and foundDevices keeps whatever was
        // collected until the next scan start clears it.
        scanType = 0
    }

    override fun onRefresh() {
        // Forwards to the view if it is still present; after stop this does nothing.
        this.viewRef?.get()?.refreshQosAlerts()
    }

    /**
     * Only the view reference is dropped. The scanner, the receiver and the started service are
     * left as they are.
     */
    override fun stop() {
        this.viewRef = null
    }


}
