/*
 * Loads and saves pain-score and wound-picture reminder settings for a reminder screen, and
 * formats selected weekdays as short text. Each network call builds a request for reminder type 1,
 * which uses the pain-score endpoints, or type 2, which uses the wound-picture endpoints. The
 * request is sent through RequestSender, and the callback forwards either the error message or the
 * parsed reply to the view. Saving sends a JSON body built from a ReminderModel, while fetching
 * sends an empty parameter map and puts the current user's id into the URL. Results reach the view
 * only while the weak reference still holds it and stop has not run.
 */
package app.ble.scan

import app.ble.scan.ApiEndpoints.PainScoreReminderEndpoint.INSTANCE as PainScoreReminderEndpoint
import app.ble.scan.ApiEndpoints.PainScoreReminderSettingsEndpoint.INSTANCE as PainScoreReminderSettingsEndpoint
import app.ble.scan.ApiEndpoints.WoundPictureReminderEndpoint.INSTANCE as WoundPictureReminderEndpoint
import app.ble.scan.ApiEndpoints.WoundPictureReminderSettingsEndpoint.INSTANCE as WoundPictureReminderSettingsEndpoint
import app.ble.scan.ReminderSettingsContract.ReminderSettingsPresenter
import app.ble.scan.ReminderSettingsContract.ReminderSettingsView
import com.lanlero.core.ConsensusApplication
import com.lanlero.models.CommonAPIResponse
import com.lanlero.models.hpremineder.PainWoundReminderResponse
import com.lanlero.models.hpremineder.ReminderModel
import com.lanlero.models.hpremineder.WeekDays
import org.json.JSONObject
import java.lang.ref.WeakReference

/**
 * The type Reminders presenter.
 */
class ReminderPresenter2 /**
 * Instantiates a new Reminders presenter.
 *
 * @param viewCallback the view callback
 */
(viewCallback: ReminderSettingsView) : ReminderSettingsPresenter {
    // Held weakly so a pending request does not keep the view alive; set to null by stop,
    // after which every result callback is dropped.
    private var viewRef: WeakReference<ReminderSettingsView?>?
    private val repository: RequestSender?
    private val tag: String?
    private val logger: Logger?

    init {
        viewRef = WeakReference(viewCallback)
        repository = RequestSender(ApiClient())
        // The tag is the simple name of ReminderSettingsContract, not of this class; it is
        // attached to every request built here and prefixes each log line.
        tag = ReminderSettingsContract::class.java.getSimpleName()
        logger = Logger.getOrCreate()
    }

    /**
     * Releases the view callback.
     */
    override fun stop() {
        viewRef = null
    }

    /**
     * Saves the reminder settings.
     *
     * @param reminderModel the reminder model
     * @param reminderType  the reminder type
     */
    override fun saveReminderSettings(reminderModel: ReminderModel, reminderType: Int) {
        // The request is built before sending, so a model without weekdays throws here rather than
        // in the callback. A transport error is shown through showSaveResult with false and the
        // error message; otherwise the reply's success flag and message go to showStatus.
        repository!!.sendRequest(
            getReminderRequest(
                reminderModel, reminderType
            )
        ) { requestCode: Int, responseObj: Any?, error: VolleyErrorHelper? ->
            logger!!.error(tag, responseObj.toString())
            logger.error(tag, error.toString())
            if (error != null) {
                viewRef?.get()?.showSaveResult(false, error.getErrorMessage())
            } else {
                // The cast throws ClassCastException for any other reply type, and success!!
                // throws NullPointerException when the flag is null.
                val commonAPIResponse = responseObj as CommonAPIResponse
                viewRef?.get()?.showStatus(
                    commonAPIResponse.success!!,
                    commonAPIResponse.message
                )
            }
        }
    }

    // Types 1 and 2 build the same body shape, each with keys taken from its own endpoint object.
    // The only field that differs is the cross-reminder flag: the pain-score body carries
    // isSameWoundPictureReminder and the wound-picture body carries isSamePainScoreReminder. Any
    // other type returns a JsonRequestFormat with no URL, code, body or tag set.
    private fun getReminderRequest(
        reminderModel: ReminderModel,
        reminderType: Int
    ): JsonRequestFormat {
        val request = JsonRequestFormat()
        val serializer = WeekDaysSerializer()
        // weekDays!! throws NullPointerException before the type is checked. The serializer's
        // string is parsed back into a JSONObject so that it nests as an object in the body rather
        // than as a quoted string.
        val weekDaysJsonObject = JSONObject(serializer.serialize(reminderModel.weekDays!!))
        when (reminderType) {
            1 -> {
                request.setMethodType(1)
                request.setMethodUrl(PainScoreReminderSettingsEndpoint.url)
                request.setRequestCode(PainScoreReminderSettingsEndpoint.routeId)
                val parameters = JSONObject()
                parameters.put(
                    PainScoreReminderSettingsEndpoint.providerIdKey,
                    reminderModel.providerID
                )
                parameters.put(PainScoreReminderSettingsEndpoint.hoursKey, reminderModel.hours)
                parameters.put(PainScoreReminderSettingsEndpoint.minutesKey, reminderModel.minutes)
                parameters.put(
                    PainScoreReminderSettingsEndpoint.isSameWoundPictureReminderKey,
                    reminderModel.isSameWoundPictureReminder
                )
                parameters.put(PainScoreReminderSettingsEndpoint.weekDaysKey, weekDaysJsonObject)
                // The changed-form flag is sent as true on every save, whatever fields actually
                // differ.
                parameters.put(PainScoreReminderSettingsEndpoint.isFormChangedKey, true)
                request.setParameters(parameters)
                request.setRequestTag(tag)
            }

            2 -> {
                request.setMethodType(1)
                request.setMethodUrl(WoundPictureReminderSettingsEndpoint.url)
                request.setRequestCode(WoundPictureReminderSettingsEndpoint.routeId)
                val parameters = JSONObject()
                parameters.put(
                    WoundPictureReminderSettingsEndpoint.providerIdKey,
                    reminderModel.providerID
                )
                parameters.put(WoundPictureReminderSettingsEndpoint.hoursKey, reminderModel.hours)
                parameters.put(WoundPictureReminderSettingsEndpoint.minutesKey, reminderModel.minutes)
                parameters.put(
                    WoundPictureReminderSettingsEndpoint.isSamePainScoreReminderKey,
                    reminderModel.isSamePainScoreReminder
                )
                parameters.put(WoundPictureReminderSettingsEndpoint.weekDaysKey, weekDaysJsonObject)
                parameters.put(WoundPictureReminderSettingsEndpoint.isFormChangedKey, true)
                request.setParameters(parameters)
                request.setRequestTag(tag)
            }
        }
        logger!!.error(tag, request.toString())
        return request
    }

    /**
     * Fetches the reminder settings of the given type.
     *
     * @param reminderType the reminder type
     */
    override fun onHourSelected(reminderType: Int) {
        // Loads the stored settings for the given type. An error goes to showSaveResult with
        // false, the same view call the save path uses for errors. A reply is cast to
        // PainWoundReminderResponse, which throws ClassCastException for any other type, and is
        // then passed to showReminderSettings.
        repository!!.sendRequest(getFetchReminderSettingsRequest(reminderType))
        { requestCode: Int, responseObj: Any?, error: VolleyErrorHelper? ->
            logger!!.error(tag, responseObj.toString())
            logger.error(tag, error.toString())
            if (error != null) {
                viewRef?.get()?.showSaveResult(false, error.getErrorMessage())
            } else {
                val commonSettingsModel = responseObj as PainWoundReminderResponse
                viewRef?.get()?.showReminderSettings(commonSettingsModel)
            }
        }
    }

    private fun getFetchReminderSettingsRequest(reminderType: Int): ApiRequest {
        // getInstance is read on every fetch, so the user id always comes from the currently
        // stored preferences.
        val consensusApplication = ConsensusApplication.getInstance()
        // Throws if the application instance is null. The stored user id is a String; it is
        // converted so the endpoint's %d URL format accepts it.
        val userId: Int = consensusApplication!!.getUserSecurePreferences().getUserId().toInt()
        // Types 1 and 2 differ only in the endpoint used. For example, a stored id "42" becomes 42
        // and fills the chosen URL's placeholder. Any other type returns a bare ApiRequest with no
        // URL, method, code or tag set.
        when (reminderType) {
            1 -> {
                val request1 = ApiRequest()
                request1.setMethodType(0)
                request1.setMethodUrl(String.format(PainScoreReminderEndpoint.url, userId))
                request1.setParameters(HashMap<String?, Any?>())
                request1.setRequestCode(PainScoreReminderEndpoint.routeId)
                request1.setRequestTag(tag)
                return request1
            }

            2 -> {
                val request2 = ApiRequest()
                request2.setMethodType(0)
                request2.setMethodUrl(String.format(WoundPictureReminderEndpoint.url, userId))
                request2.setParameters(HashMap<String?, Any?>())
                request2.setRequestCode(WoundPictureReminderEndpoint.routeId)
                request2.setRequestTag(tag)
                return request2
            }

            else -> return ApiRequest()
        }
    }

    // Walks the days from Sunday to Saturday and appends a three-letter name for each day whose
    // flag is true; false and null days are skipped. For example, only Sunday and Wednesday true
    // gives "Sun, Wed". Null weekDays, or no day set to true, gives an empty string.
    override fun formatDays(weekDays: WeekDays?): String {
        if (weekDays != null) {
            val weekDaysSB = StringBuilder()
            if (weekDays.sunday == true) {
                // An empty builder means no day has been written yet, so the first name goes in
                // without the ", " separator that every later name gets.
                if (weekDaysSB.length == 0) weekDaysSB.append("Sun") else weekDaysSB.append(
                    ", Sun"
                )
            }
            if (weekDays.monday == true) {
                if (weekDaysSB.length == 0) weekDaysSB.append("Mon") else weekDaysSB.append(
                    ", Mon"
                )
            }
            if (weekDays.tuesday == true) {
                if (weekDaysSB.length == 0) weekDaysSB.append("Tue") else weekDaysSB.append(
                    ", Tue"
                )
            }
            if (weekDays.wednesday == true) {
                if (weekDaysSB.length == 0) weekDaysSB.append("Wed") else weekDaysSB.append(
                    ", Wed"
                )
            }
            if (weekDays.thursday == true) {
                if (weekDaysSB.length == 0) weekDaysSB.append("Thu") else weekDaysSB.append(
                    ", Thu"
                )
            }
            if (weekDays.friday == true) {
                if (weekDaysSB.length == 0) weekDaysSB.append("Fri") else weekDaysSB.append(
                    ", Fri"
                )
            }
            if (weekDays.saturday == true) {
                if (weekDaysSB.length == 0) weekDaysSB.append("Sat") else weekDaysSB.append(
                    ", Sat"
                )
            }
            return weekDaysSB.toString()
        }
        return ""
    }
}
