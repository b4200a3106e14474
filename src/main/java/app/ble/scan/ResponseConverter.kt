/*
 * Deserializes a response body with Gson into the model class registered for the request code that
 * asked for it. The code-to-class table is built once per converter from the request codes of
 * ApiConfig and the route ids of ApiEndpoints. convert looks the code up in that table on every
 * call. Several codes share one class: the roms, steps, exercise repetitions and repetitions
 * routes all give RomDataResponse, and both provider and mid-level profile routes give
 * HPProfileResponse.
 */
package app.ble.scan

import com.google.gson.Gson
import com.lanlero.models.APILoginResponse
import com.lanlero.models.CommonAPIResponse
import com.lanlero.models.appversioning.AppVersionRespone
import com.lanlero.models.configuredevices.DeviceConfigurationResponse
import com.lanlero.models.goalmeter.GetGoalMeterResponse
import com.lanlero.models.hpremineder.PainWoundReminderResponse
import com.lanlero.models.medicationreminder.MedicationReminderResponseClass1
import com.lanlero.models.painscorereminder.PainScoreReminderResponse
import com.lanlero.models.patientdetails.PatientDetailsResponse
import com.lanlero.models.patientlistresponse.PatientListProfileResponse
import com.lanlero.models.patientspecificdetail.PatientSpecificResponse
import com.lanlero.models.providerdashboard.ProviderDashboardModel
import com.lanlero.models.providerdetail.HPProfileResponse
import com.lanlero.models.providerlist.ProviderListResponse
import com.lanlero.models.resetpassword.ResetPasswordResponse
import com.lanlero.models.romgraph.RomDataResponse
import com.lanlero.models.setreminder.PatientSepcificReminderData
import com.lanlero.models.weeklygoals.DailyExerciseTargetsResponse
import com.lanlero.models.woundphotoreminder.WoundPhotoReminderResponse

/**
 * Turns a response body into the model class of the request that asked for it. Code 0, and every
 * request that answers with the plain envelope, gives a CommonAPIResponse.
 */
class ResponseConverter {
    /**
     * One Gson instance, reused for every convert call made on this converter.
     */
    private val gson = Gson()

    /**
     * Keys must stay distinct across the ApiConfig request codes and the ApiEndpoints route ids.
     * mapOf keeps only the last pair for a repeated key, so two constants with one value would
     * hand both requests the later pair's class.
     */
    private val modelByRequestCode: Map<Int, Class<*>> = mapOf(
        ApiConfig.LoginApi.INSTANCE.requestCode to APILoginResponse::class.java,
        ApiConfig.PatientProfileApi.INSTANCE.requestCode to PatientDetailsResponse::class.java,
        ApiConfig.WoundPictureReminderApi.INSTANCE.requestCode to WoundPhotoReminderResponse::class.java,
        ApiConfig.PainScoreReminderApi.INSTANCE.requestCode to PainScoreReminderResponse::class.java,
        ApiConfig.MedicationReminderApi.INSTANCE.requestCode to MedicationReminderResponseClass1::class.java,
        ApiConfig.ResetPasswordApi.INSTANCE.requestCode to ResetPasswordResponse::class.java,
        ApiEndpoints.ProviderProfileEndpoint.INSTANCE.routeId to HPProfileResponse::class.java,
        ApiEndpoints.MidLevelProfileEndpoint.INSTANCE.routeId to HPProfileResponse::class.java,
        ApiEndpoints.PainScoreReminderEndpoint.INSTANCE.routeId to PainWoundReminderResponse::class.java,
        ApiEndpoints.WoundPictureReminderEndpoint.INSTANCE.routeId to PainWoundReminderResponse::class.java,
        ApiEndpoints.PatientsEndpoint.INSTANCE.routeId to PatientListProfileResponse::class.java,
        ApiEndpoints.PatientDetailsEndpoint.INSTANCE.routeId to PatientSpecificResponse::class.java,
        ApiEndpoints.PatientMedicationReminderEndpoint.INSTANCE.routeId to PatientSepcificReminderData::class.java,
        ApiEndpoints.RomsEndpoint.INSTANCE.routeId to RomDataResponse::class.java,
        ApiEndpoints.StepsEndpoint.INSTANCE.routeId to RomDataResponse::class.java,
        ApiEndpoints.ExerciseRepetitionsEndpoint.INSTANCE.routeId to RomDataResponse::class.java,
        ApiEndpoints.RepetitionsEndpoint.INSTANCE.routeId to RomDataResponse::class.java,
        ApiEndpoints.DashboardEndpoint.INSTANCE.routeId to ProviderDashboardModel::class.java,
        ApiEndpoints.ProvidersEndpoint.INSTANCE.routeId to ProviderListResponse::class.java,
        ApiEndpoints.AppLaunchMessageEndpoint.INSTANCE.routeId to AppVersionRespone::class.java,
        ApiEndpoints.PatientCalibrationEndpoint.INSTANCE.routeId to DeviceConfigurationResponse::class.java,
        ApiEndpoints.GoalMeterEndpoint.INSTANCE.routeId to GetGoalMeterResponse::class.java,
        ApiEndpoints.DailyExerciseTargetsEndpoint.INSTANCE.routeId to DailyExerciseTargetsResponse::class.java
    )

    /**
     * A code with no entry in the table falls back to CommonAPIResponse; for example, the
     * GoalMeterEndpoint route id gives a GetGoalMeterResponse. Gson returns null for an empty
     * body, which is why the result is Any?. Malformed JSON makes Gson throw a
     * JsonSyntaxException, which is not caught here and reaches the caller.
     */
    fun convert(requestCode: Int, body: String): Any? =
        gson.fromJson(body, modelByRequestCode[requestCode] ?: CommonAPIResponse::class.java)
}
