/*
 * Fetches the provider list for a given user id and passes the outcome to the view, holding the
 * view weakly so stop turns any late reply into a no-op.
 */
package app.ble.scan

import app.ble.scan.ApiEndpoints.ProvidersEndpoint.INSTANCE as ProvidersEndpoint
import com.lanlero.models.providerlist.ProviderListResponse
import java.lang.ref.WeakReference
import java.util.HashMap

class ProviderListPresenter(viewCallback: ProviderListContract.ProviderListView) :
    ProviderListContract.ProviderListPresenter {

    private var viewCallbackRef: WeakReference<ProviderListContract.ProviderListView>? =
        WeakReference(viewCallback)

    private val requestManager = RequestSender(ApiClient())

    private val tag = ProviderListPresenter::class.java.simpleName

    private val logger = Logger.getOrCreate()


    override fun loadProviders(userId:String) {

        // Replies are logged at error level either way. Status 2000 with a non-null model shows
        // the providers, and 4000 passes the message to setName. Any other status, or 2000 without
        // a model, leaves the view untouched.
        requestManager.sendRequest(buildProviderRequest(userId)) { _, response, error ->
            logger.error(tag,"${error?.toString()}")
            logger.error(tag,"${response?.toString()}")
            if (error != null) {
                viewCallbackRef?.get()?.showError(error.errorMessage)
            } else {
                val providerListResponse = response as ProviderListResponse
                if (providerListResponse.statusCode == 2000 && providerListResponse.providerListModel != null){
                    viewCallbackRef?.get()?.showProviders(providerListResponse.providerListModel)
                }else if (providerListResponse.statusCode == 4000){
                    viewCallbackRef?.get()?.setName(providerListResponse.message)
                }

            }

        }
    }

    private fun buildProviderRequest(userID:String): ApiRequest {
        return ApiRequest().apply {
            method = 0
            // The user id is the only value formatted into the URL, and params stay empty.
            url = String.format(ProvidersEndpoint.url, userID)
            routeId = ProvidersEndpoint.routeId
            params = HashMap<String, Any>()
            requestTag = tag
        }
    }

    override fun stop() {
        viewCallbackRef = null
    }

}
