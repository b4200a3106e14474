/*
 * Loads the full patient list and runs patient searches for the signed-in provider, both as
 * asynchronous requests through one RequestSender. Each public call builds an ApiRequest from the
 * provider id and mid-level flag held in the application's secure preferences, sends it, and maps
 * the reply to one of the view's showPatients, showError or showStatus calls. Both callbacks read
 * the same weak view reference, so calling stop at any time turns every later reply into a no-op.
 */
package app.ble.scan

import app.ble.scan.ApiEndpoints.PatientsEndpoint.INSTANCE as PatientsEndpoint
import com.lanlero.core.ConsensusApplication
import com.lanlero.models.patientlistresponse.PatientListProfileResponse
import java.lang.ref.WeakReference
import java.util.HashMap

/**
 * The view is held only through a weak reference, so a pending request does not keep it alive.
 * Every callback goes through get() and is dropped once the view is collected or stop has
 * run.
 */
class PatientListPresenter(viewCallback: PatientListContract.PatientListView) :
    PatientListContract.PatientListPresenter {

    private var viewCallbackRef: WeakReference<PatientListContract.PatientListView>? =
        WeakReference<PatientListContract.PatientListView>(viewCallback)

    private val requestManager = RequestSender(ApiClient())

    /**
     * Built from the contract class name, not this class, and used both as the log tag and as the
     * requestTag of every request built here.
     */
    private val tag = PatientListContract::class.java.simpleName

    private val logger = Logger.getOrCreate()

    override fun loadPatients() {

        // Both the error and the response are written at error level on every reply, even when one
        // of them is null and logs as the text null. A status of 2000 with a non-null result shows
        // the list, and 4000 goes to showError. Any other status, or 2000 with no result, goes to
        // showStatus(false, message), which expects message to be non-null because of the !!.
        requestManager.sendRequest(buildPatientListRequest()) { _, response, error ->
            logger.error(tag,"${error?.toString()}")
            logger.error(tag,"${response?.toString()}")
            if (error != null) {
                viewCallbackRef?.get()?.showStatus(false, error.errorMessage)
            } else {
                val patientListResponse = response as PatientListProfileResponse
                if (patientListResponse.statusCode != null && patientListResponse.statusCode == 2000
                    && patientListResponse.result != null){
                    viewCallbackRef?.get()?.showPatients(patientListResponse.result!!)

                }else if (patientListResponse.statusCode != null && patientListResponse.statusCode == 4000){
                    viewCallbackRef?.get()?.showError(patientListResponse.message!!)
                }
                else{
                    viewCallbackRef?.get()?.showStatus(false, patientListResponse.message!!)
                }

            }

        }

    }

    private fun buildPatientListRequest(): ApiRequest {
        var id: Int
        val consensusApplication = ConsensusApplication.getInstance()!!
        val userSecurePreferences = consensusApplication.userSecurePreferences

        // Mid-level users are queried with provider id 0
        val midLevel = if (userSecurePreferences.isMidlevel) 1 else 0
        // Example: providerId 42 and not mid-level give id 42 and midLevel 0, while a mid-level
        // user gives id 0 and midLevel 1. Both values fill sortedPatientsUrl in that order.
        id = if (midLevel == 0){
            userSecurePreferences.providerId
        } else{
            0
        }
        return ApiRequest().apply {
            method = 0
            url = String.format(PatientsEndpoint.sortedPatientsUrl, id, midLevel)
            routeId = PatientsEndpoint.routeId
            params = HashMap<String, String>()
            requestTag = tag
        }
    }

    override fun searchPatients(searchKey: String) {

        requestManager.sendRequest(buildSearchRequest(searchKey)) { _, response, error ->
            logger.error(tag,"${error?.toString()}")
            logger.error(tag,"${response?.toString()}")
            if (error != null) {
                viewCallbackRef?.get()?.showStatus(false, error.errorMessage)
            } else {
                val patientListResponse = response as PatientListProfileResponse
                if (patientListResponse.statusCode != null && patientListResponse.statusCode == 2000
                    && patientListResponse.result != null){
                    viewCallbackRef?.get()?.showPatients(patientListResponse.result!!)

                }else if (patientListResponse.statusCode != null && patientListResponse.statusCode == 4000){
                    viewCallbackRef?.get()?.showError(patientListResponse.message!!)
                }
                else{
                    viewCallbackRef?.get()?.showStatus(false, patientListResponse.message!!)
                }

            }

        }
    }

    private fun buildSearchRequest(searchKey: String): ApiRequest {

        var id: Int
        val consensusApplication = ConsensusApplication.getInstance()!!
        val userSecurePreferences = consensusApplication.userSecurePreferences

        // Unlike the list request, the provider id is always sent here and the mid-level flag is
        // passed as a Boolean rather than as 1 or 0, followed by the search key as given.
        id = userSecurePreferences.providerId
        val isMidLevel = userSecurePreferences.isMidlevel
        return ApiRequest().apply {
            method = 0
            url = String.format(PatientsEndpoint.patientsUrl, id, isMidLevel, searchKey)
            routeId = PatientsEndpoint.routeId
            params = HashMap<String, String>()
            requestTag = tag
        }

    }

    override fun stop() {
        viewCallbackRef = null
    }

    companion object

}
