/*
 * Turns each of four view-facing calls into one network request built from an endpoint's URL
 * pattern, sends it through a shared RequestSender, and routes the reply to a view held by a weak
 * reference. Every reply, whichever endpoint it came from, is read as a RomDataResponse. Status
 * 2000 passes result to showRomData, 4000 passes message to showError, and a transport error
 * passes its errorMessage to showError. Any other status produces no view call. After stop,
 * replies still arrive and are logged but reach no view.
 */
package app.ble.scan

import com.lanlero.models.romgraph.RomDataResponse
import java.lang.ref.WeakReference

class RomDataPresenter(viewCallback: RomGraphContract.RomGraphView):
    RomGraphContract.CalibrationProgressView{
    /**
     * Held weakly so a pending request does not keep the view alive. It is nullable so stop can
     * detach it, after which every view?.get() call does nothing.
     */
    private var view: WeakReference<RomGraphContract.RomGraphView>? =
        WeakReference(viewCallback)

    private val client = RequestSender(ApiClient())
    /**
     * One string shared by every request this presenter builds and by its log lines.
     */
    private val tag: String = RomGraphContract::class.java.simpleName
    private val logger = Logger.getOrCreate()

    /**
     * Going by its code, this fetches from RomsEndpoint for one id and shows the result as ROM
     * data.
     */
    override fun showStep(id: Int) {
        val request = buildDetailRequest(id)
        // The callback runs once per reply. A non-null error takes the else branch, and the
        // response is not read.
        client.sendRequest(request) { requestCode, response, error ->
                logger.error(tag, "$error")
                logger.error(tag, "$response")
                if (error == null) {
                    // Unchecked cast: a null response or one of another type throws here, inside
                    // the callback.
                    val data = response as RomDataResponse
                    when (data.statusCode) {
                        2000 -> {
                            view?.get()?.showRomData(data.result)
                        }
                        4000 -> {
                            // !! throws if a 4000 reply carries no message.
                            view?.get()?.showError(data.message!!)
                        }
                    }
                } else {
                    view?.get()?.showError(error.errorMessage)
                }

            }
        }

    /**
     * Same reply handling as showStep, but the request goes to ExerciseRepetitionsEndpoint with
     * two ids.
     */
    override fun showProgress(exrId : Int, userId : Int) {
        val request = buildRangeRequest(exrId, userId)
        client.sendRequest(request) { requestCode, response, error ->
                logger.error(tag, "$error")
                logger.error(tag, "$response")
                if (error == null) {
                    val data = response as RomDataResponse
                    when (data.statusCode) {
                        2000 -> {
                            view?.get()?.showRomData(data.result)
                        }
                        4000 -> {
                            view?.get()?.showError(data.message!!)
                        }
                    }
                } else {
                    view?.get()?.showError(error.errorMessage)
                }
            }
        }

    /**
     * Fetches from StepsEndpoint for exrId, with the same reply handling as the other calls.
     */
    override fun showSuccess(exrId : Int) {
        val request = buildListRequest(exrId)
        client.sendRequest(request) { requestCode, response, error ->
            logger.error(tag, "$error")
            logger.error(tag, "$response")
            if (error == null) {
                val data = response as RomDataResponse
                when (data.statusCode) {
                    2000 -> {
                        view?.get()?.showRomData(data.result)
                    }
                    4000 -> {
                        view?.get()?.showError(data.message!!)
                    }
                }
            } else {
                view?.get()?.showError(error.errorMessage)
            }
        }
    }

    /**
     * Fetches from RepetitionsEndpoint for userId, with the same reply handling as the other
     * calls.
     */
    override fun showFailure(userId: Int) {
        val request = buildCountRequest(userId)
        client.sendRequest(request) { requestCode, response, error ->
            logger.error(tag, "$error")
            logger.error(tag, "$response")
            if (error == null) {
                val data = response as RomDataResponse
                when (data.statusCode) {
                    2000 -> {
                        view?.get()?.showRomData(data.result)
                    }
                    4000 -> {
                        view?.get()?.showError(data.message!!)
                    }
                }
            } else {
                view?.get()?.showError(error.errorMessage)
            }
        }
    }

    private fun buildDetailRequest(id: Int): ApiRequest {
        val request = ApiRequest()
        request.method = 0
        // String.format fills the endpoint's pattern. With a pattern such as ".../%d/..." and id
        // 7, the url becomes ".../7/...". A pattern without a placeholder keeps the id out of the
        // url silently.
        request.url = String.format(ApiEndpoints.RomsEndpoint.INSTANCE.url, id)
        request.routeId = ApiEndpoints.RomsEndpoint.INSTANCE.routeId
        // An empty map, so the id in the url is the only input the request carries. All four
        // builders follow this shape and differ only in endpoint and ids.
        request.params = HashMap<String, Any>()
        request.tag = tag
        return request
    }

    private fun buildListRequest(id: Int): ApiRequest {
        val request = ApiRequest()
        request.method = 0
        request.url = String.format(ApiEndpoints.StepsEndpoint.INSTANCE.url, id)
        request.routeId = ApiEndpoints.StepsEndpoint.INSTANCE.routeId
        request.params = HashMap<String, Any>()
        request.tag = tag
        return request
    }

    private fun buildRangeRequest(exrId: Int, userId: Int): ApiRequest {
        val request = ApiRequest()
        request.method = 0
        // Arguments fill the pattern in order: patientID, then exerciseID. The only caller
        // (RepetitionChartFragment) passes the patient id as exrId and the exercise id as userId.
        request.url = String.format(ApiEndpoints.ExerciseRepetitionsEndpoint.INSTANCE.url, exrId, userId)
        request.routeId = ApiEndpoints.ExerciseRepetitionsEndpoint.INSTANCE.routeId
        request.params = HashMap<String, Any>()
        request.tag = tag
        return request
    }

    private fun buildCountRequest(id: Int): ApiRequest {
        val request = ApiRequest()
        request.method = 0
        request.url = String.format(ApiEndpoints.RepetitionsEndpoint.INSTANCE.url, id)
        request.routeId = ApiEndpoints.RepetitionsEndpoint.INSTANCE.routeId
        request.params = HashMap<String, Any>()
        request.tag = tag
        return request
    }

    /**
     * Detaches the view. Requests already sent are not cancelled, and their callbacks still run
     * and log.
     */
    override fun stop() {
        this.view = null
    }
}
