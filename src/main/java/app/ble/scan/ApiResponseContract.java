/*
 * Groups two callback contracts for a request/response cycle. One side issues, retries, cancels
 * and removes requests keyed by an integer id, a name or a pair of strings. The other side
 * receives each typed response model, or a plain error message. Neither interface has an
 * implementation here, so the order in which requests are made and responses arrive is set by the
 * implementing classes.
 */
package app.ble.scan;

import com.lanlero.models.APILoginResponse;
import com.lanlero.models.appversioning.AppVersionResult;
import com.lanlero.models.medicationreminder.MedicationReminderResponseClass1;
import com.lanlero.models.painscorereminder.PainScoreReminderResult;
import com.lanlero.models.patientdetails.PatientDetailsResult;
import com.lanlero.models.providerdetail.HPProfile;
import com.lanlero.models.resetpassword.ResetPasswordResponse;
import com.lanlero.models.woundphotoreminder.WoundResult;

public final class ApiResponseContract {
    /**
     * Every method returns void, so no result comes back through these calls themselves.
     */
    public interface ApiRequestHandler {
        void requestById(int id);

        void requestByName(String name);

        void requestWithParams(String first, String second);

        void cancelRequests();

        void retryById(int id);

        void removeByName(String name);

        void removeById(int id);
    }

    /**
     * Has one callback per response model plus an error callback that carries only a string. The
     * login callback also receives a remember-me flag alongside the login response.
     */
    public interface ApiResponseListener extends ContextProvider {
        void onLoginResponse(APILoginResponse apiLoginResponse, boolean isRememberMe);

        void onResetPasswordResponse(ResetPasswordResponse resetPasswordResponse);

        void onAppVersionResponse(AppVersionResult appVersionResponse);

        void onPainScoreReminderResponse(PainScoreReminderResult painScoreReminderResponse);

        void onWoundReminderResponse(WoundResult woundReminderResponse);

        void onMedicationReminderResponse(MedicationReminderResponseClass1 medicationReminderResponse);

        void onPatientDetailsResponse(PatientDetailsResult response);

        void onProfileResponse(HPProfile providerProfileResponse);

        void onErrorResponse(String message);
    }
}
