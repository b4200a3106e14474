package app.ble.scan

/**
 * Sends a request and reports its request code, converted body or null, and error or null to the
 * completion handler. ApiClient sends through Volley; RequestSender forwards to another executor.
 */
interface RequestExecutor {
    fun sendRequest(requestFormat: ApiRequest, completionHandler: (requestCode: Int, baseResponse: Any?, error: VolleyErrorHelper?) -> Unit)

    fun sendRequest(requestFormat: JsonRequestFormat, completionHandler: (requestCode: Int, baseResponse: Any?, error: VolleyErrorHelper?) -> Unit)
}
