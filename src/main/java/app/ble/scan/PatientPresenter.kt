/*
 * Sends a patient's pain score to the server and reports the outcome to a view. onServiceResult
 * builds a request with getPatientRequest and hands it to RequestSender. In the callback it maps a
 * transport error, a successful reply or a failed reply to showResult or showError on the view.
 * The view is reached through a weak reference that stop clears, so calling stop before a reply
 * arrives makes the result go nowhere.
 */
package app.ble.scan

import app.ble.scan.ApiConfig.PainScoreApi
import app.ble.scan.LoginCallbacks.ServiceCallback
import app.ble.scan.LoginCallbacks.ViewCallback
import com.lanlero.models.CommonAPIResponse
import java.lang.ref.WeakReference

class PatientPresenter /**
 * Instantiates a new Patient presenter.
 *
 * @param viewCallBack the view call back
 */
    (viewCallBack: ViewCallback) : ServiceCallback {
    // Held weakly and cleared by stop; after that, results are dropped.
    private var viewRef: WeakReference<ViewCallback?>?
    private val repository: RequestSender?
    private val logger: Logger?
    private val tag: String? = PatientPresenter::class.java.getSimpleName()

    init {
        viewRef = WeakReference(viewCallBack)
        repository = RequestSender(ApiClient())
        this.logger = Logger.getOrCreate()
    }

    override fun onServiceResult(painScore: Int, patientId: String) {
        repository!!.sendRequest(getPatientRequest(painScore, patientId)) { requestCode: Int, responseObj: Any?, error: VolleyErrorHelper? ->
            if (error != null) {
                viewRef?.get()?.showResult(false, error.getErrorMessage())
                logger!!.error(tag, error.getErrorMessage())
            } else {
                logger!!.error(tag, responseObj.toString())
                // The cast throws ClassCastException if the reply is not a CommonAPIResponse, and
                // success!! throws NullPointerException when the flag is null.
                val responseObject = responseObj as CommonAPIResponse
                if (responseObject.success!!) {
                    viewRef?.get()?.showResult(true, responseObject.message)
                } else {
                    // A failed reply with status code 4004 goes to showError instead of
                    // showResult; any other failed status shows a false result with the server
                    // message.
                    if (responseObject.statusCode != 4004) {
                        viewRef?.get()?.showResult(false, responseObject.message)
                    } else {
                        viewRef?.get()?.showError(responseObject.message)
                    }
                }
            }
        }
    }

    private fun getPatientRequest(painScore: Int, patientId: String): ApiRequest {
        val request = ApiRequest()
        request.setMethodType(1)
        // The URL template receives the patient id first and the score second, so its placeholders
        // must follow that order.
        request.setMethodUrl(String.format(PainScoreApi.INSTANCE.painScoreUrl, patientId, painScore))
        request.setRequestCode(PainScoreApi.INSTANCE.requestCode)
        // The parameter map is empty; the patient id and score travel only in the URL.
        request.setParameters(HashMap<String?, Any?>())
        request.setRequestTag(tag)
        return request
    }

    override fun stop() {
        viewRef = null
    }
}
