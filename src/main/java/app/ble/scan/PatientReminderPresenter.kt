/*
 * Drives the medication reminder screen: it fetches a patient's reminder for a chosen reminder
 * medicine and saves edits, building requests for RequestSender and routing each callback result
 * to a weakly held ReminderView. Responses are split by statusCode, with 2000 feeding the view's
 * data and 4000 passing the server message through setName. Saving first trims the ReminderDetail
 * in place and serialises it with Gson into a JSON body. Once stop has run, later callback results
 * are dropped because the view reference is gone. formatWeekDays is a self-contained helper that
 * turns checked weekdays into a short label.
 */
package app.ble.scan

import com.google.gson.Gson
import com.lanlero.models.CommonAPIResponse
import com.lanlero.models.setreminder.LstWeekDay
import com.lanlero.models.setreminder.PatientSepcificReminderData
import com.lanlero.models.setreminder.ReminderDetail
import com.lanlero.models.setreminder.TimeMedicine
import org.json.JSONObject
import java.lang.ref.WeakReference

class PatientReminderPresenter(viewCallback: ReminderContract.ReminderView) : ReminderContract.ReminderPresenter {
    /**
     * Held weakly so pending network callbacks do not keep the view alive; stop clears it
     * entirely.
     */
    private var weakReferenceView: WeakReference<ReminderContract.ReminderView>? = WeakReference(viewCallback)
    private val mLogger = Logger.getOrCreate()
    private val mProvider = RequestSender(ApiClient())

    /**
     * Used both as the log tag and as each request's requestTag.
     */
    private val TAG = ReminderContract::class.java.simpleName

    override fun stop() {
        // Dropping the reference, not just its target, turns every weakReferenceView?.get() call
        // in still-pending callbacks into a no-op.
        weakReferenceView = null
    }

    // API to get user reminder data for selected reminder type from API
    override fun onReminderTypeSelected(reminderMedicineID: Int) {
        mProvider.sendRequest(createRequestForPatientReminder(reminderMedicineID)
        ) { requestInfo, response, error ->
            mLogger.error(TAG, error.toString())
            // Both values are logged at error level on every callback, even when one of them is
            // null.
            mLogger.error(TAG, response.toString())

            if (error != null) {
                // Error API
                weakReferenceView?.get()?.showSuccessMessage(error.errorMessage)

            }else {
                // Precondition: for this request the provider returns a
                // PatientSepcificReminderData; any other type throws ClassCastException here.
                val apiResponse = response as PatientSepcificReminderData
                // Only 2000 and 4000 are handled; any other status code leaves the view untouched.
                when (response.statusCode) {
                    2000 -> {
                        if (apiResponse.result != null) {

                            val response = apiResponse.result
                            weakReferenceView?.get()?.showReminderDetail(response!!)
                        }
                    }
                    4000 -> {
                        // Error API
                        weakReferenceView?.get()?.setName(response.message!!)
                    }
                }
            }
        }

    }

    override fun saveReminder(detail: ReminderDetail) {
        // isFormChanged must be non-null. An unchanged form sends no request, and the view gets
        // the fixed saved message at once.
        if (detail.isFormChanged!!) {
            mProvider.sendRequest(createRequestForSavePatientReminder(detail)
            ) { requestInfo, response, error ->
                mLogger.error(TAG, error.toString())
                mLogger.error(TAG, response.toString())

                if (error != null) {
                    // Error API
                    weakReferenceView?.get()?.showSuccessMessage(error.errorMessage)

                } else {
                    val apiResponse = response as CommonAPIResponse
                    when (response.statusCode) {
                        2000 -> {
                            if (apiResponse.result != null) {

                                weakReferenceView?.get()?.showErrorMessage(response.message)
                            }
                        }
                        4000 -> {
                            // Error API
                            weakReferenceView?.get()?.setName(response.message)
                        }
                    }
                }
            }
        }  else {
            weakReferenceView?.get()?.showErrorMessage("Pain medication reminder saved successfully")
        }
    }

    /**
     * The endpoint URL is a format template whose placeholder takes reminderMedicineID, and the
     * parameter map is sent empty.
     */
    private fun createRequestForPatientReminder(reminderMedicineID: Int): ApiRequest {
        val mRequestFormat = ApiRequest()
        mRequestFormat.methodType = 0
        mRequestFormat.methodUrl =
            String.format(ApiEndpoints.PatientMedicationReminderEndpoint.INSTANCE.getUrl(), reminderMedicineID)
        mRequestFormat.requestCode = ApiEndpoints.PatientMedicationReminderEndpoint.INSTANCE.routeId

        val params = HashMap<String, String>()
        mRequestFormat.parameters = params
        mRequestFormat.requestTag = TAG

        return mRequestFormat
    }

    private fun createRequestForSavePatientReminder(reminder: ReminderDetail): JsonRequestFormat {


        val mRequestFormat = JsonRequestFormat()
        mRequestFormat.requestTag = TAG
        mRequestFormat.methodType = 1
        mRequestFormat.methodUrl = ApiEndpoints.PatientMedicationReminderSettingsEndpoint.INSTANCE.getUrl()
        mRequestFormat.requestCode = ApiEndpoints.PatientMedicationReminderSettingsEndpoint.INSTANCE.routeId

        // prepareReminderDetailForParams edits the passed detail in place, so the caller's object
        // changes as well.
        val preparedReminderForParams = prepareReminderDetailForParams(reminder)
        val gson = Gson()
        // The Gson output is reparsed into a JSONObject because the request parameters are set as
        // a JSONObject. Gson drops null fields by default, so the cleared lstWeekDays is left out
        // of the body.
        val jsonObject = JSONObject(gson.toJson(preparedReminderForParams))
        mLogger.error("####", jsonObject.toString())
        mRequestFormat.parameters = jsonObject

        return mRequestFormat

    }


    /**
     * Keeps exactly medicationTimePerDay entries of timeMedicine, taken from the front: with 2 per
     * day and four stored times, only the first two are sent, and with 0 the list becomes empty. A
     * null timeMedicine yields that many null entries, while a non-null list shorter than the
     * count throws IndexOutOfBoundsException.
     */
    private fun prepareReminderDetailForParams(patientReminderDetail: ReminderDetail): ReminderDetail {


        patientReminderDetail.lstWeekDays = null

        var timeMedicines = ArrayList<TimeMedicine?>()

        val totalFrequency = patientReminderDetail.medicationTimePerDay!!
        for (i in 0 until totalFrequency) {
            val freq = patientReminderDetail.timeMedicine?.get(i)
            timeMedicines.add(freq)
        }

        patientReminderDetail.timeMedicine = timeMedicines

        return patientReminderDetail
    }

    /**
     * Joins the first three letters of each checked day with ", ". For Monday checked, Tuesday
     * unchecked and Wednesday checked, the builder holds "Mon, Wed " and the result is "Mon, Wed".
     * A null list or no checked days gives an empty string; each non-null item needs a non-null
     * checked flag and a day name of at least three characters.
     */
    override fun formatWeekDays(days: List<LstWeekDay?>?): String {
        val stringBuilder = StringBuilder()
        var i = 0

        if (days !=null) {
            val size = days.size

            for(weekDayItem in days) {
                if (weekDayItem !=null) {
                    if (weekDayItem.checked!!) {
                        val weekDay = weekDayItem.weekDay?.substring(0, 3)
                        // The separator depends on the item's position in the whole list, not
                        // among checked days, so an unchecked last item leaves a trailing comma:
                        // Monday checked and Tuesday unchecked give "Mon, ".
                        if (i == size - 1) {
                            stringBuilder.append(weekDay).append(' ')

                        } else {
                            stringBuilder.append(weekDay).append(", ")
                        }
                    }
                }
                i++
            }
        }

        val weekDaysString =stringBuilder.toString()

        // Trimming drops the trailing space so the comma check below sees the last real character.
        val trimmedLeading = weekDaysString.trim()

        val weekDaysStr: String
        val length = trimmedLeading.length
        // Continuing the example, "Mon," loses its final comma and becomes "Mon".
        weekDaysStr =
            if (length > 0 && trimmedLeading[length - 1] == ',') trimmedLeading.substring(
                0,
                length - 1
            ) else trimmedLeading

        return weekDaysStr
    }

}
