/*
 * Loads a health provider's dashboard data and hands the result to a view held by a weak
 * reference, and separately fetches the Firebase instance ID token, stores it in secure
 * preferences and starts the registration service. The view calls loadChart and loadData. Both
 * callbacks reach the view only through viewRef. Calling stop clears that reference, so results
 * that arrive later go nowhere.
 */
package app.ble.scan

import android.content.Intent
import app.ble.scan.ApiEndpoints.DashboardEndpoint.INSTANCE as DashboardEndpoint
import com.lanlero.core.ConsensusApplication
import com.lanlero.models.providerdashboard.ProviderDashboardModel
import com.lanlero.shared.fcm.FireBaseKeyRegistrationService
import com.google.firebase.iid.FirebaseInstanceId
import java.lang.ref.WeakReference

class ProviderDashboardPresenter(viewCallback: DashboardContract.View2) : DashboardContract.Presenter {

    /**
     * Weak so the presenter does not keep the view alive; after stop sets it to null, every
     * viewRef?.get() yields null and callbacks silently drop their results.
     */
    private var viewRef: WeakReference<DashboardContract.View2?>? = null
    private val requestSender: RequestSender
    private val tag = ProviderDashboardPresenter::class.java.simpleName
    private val logger = Logger.getOrCreate()

    init {
        viewRef = WeakReference(viewCallback)
        requestSender = RequestSender(ApiClient())
    }


    override fun loadChart(providerId: Int) {
        // The callback checks error first. Otherwise a status code of 2000 passes the data to
        // showDashboardData and 4000 passes the message to setName. Any other code leaves the view
        // untouched.
        requestSender.sendRequest(createArticleListRequest(providerId), { call, response, error ->
            logger.error(tag, error.toString())
            logger.error(tag, response.toString())
            if (error != null) viewRef?.get()?.showError(error.errorMessage)
            else {
                // Smart-casts response for the rest of the block; a response of any other type
                // throws ClassCastException here.
                response as ProviderDashboardModel
                if (response.statusCode == 2000) viewRef?.get()?.showDashboardData(response.providerDashboardData)
                else if (response.statusCode == 4000) viewRef?.get()?.setName(response.message!!)
            }
        })
    }

    private fun createArticleListRequest(providerId: Int): ApiRequest {
        val request = ApiRequest()
        request.method = 0
        // The endpoint URL serves as a format pattern with providerId as its only argument.
        request.url = String.format(DashboardEndpoint.url, providerId)
        request.routeId = DashboardEndpoint.routeId
        request.params = HashMap<String, String>()
        request.tag = tag
        return request
    }

    override fun loadData() {
        logger.error(tag, "refreshDeviceFCMTokenAPI")
        // The token is written and the service started only when the task succeeds with a non-null
        // result; a failed task changes nothing.
        FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener { task ->
            val token = if (task.isSuccessful) task.result else null
            if (token != null) {
                logger.error(tag, "FCM token received")
                val preferences = ConsensusApplication.getInstance()!!.userSecurePreferences
                // Stored before the service is started.
                preferences.fcmToken = token.token
                startFcmRegistrationService()
            }
        }
    }

    private fun startFcmRegistrationService() {
        // Returns without starting the service if the view was collected or stop already ran.
        val appContext = viewRef?.get()?.getAppContext() ?: return
        val registerService = Intent(appContext, FireBaseKeyRegistrationService::class.java)
        appContext.startService(registerService)
    }

    override fun stop() {
        viewRef = null
    }


}
