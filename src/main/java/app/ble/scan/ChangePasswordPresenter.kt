/*
 * Checks three password fields locally, then posts a change-password request and reports the
 * outcome to the view through onResult or onMessage. validateInputs fails fast on the first broken
 * rule and shows that rule's message; only when all checks pass does onRecordSaved build and send
 * the request. The view is held weakly and dropped by detachView.
 */
package app.ble.scan

import android.text.TextUtils
import app.ble.scan.ApiConfig.ChangePasswordApi.INSTANCE as ChangePasswordApi
import app.ble.scan.DeviceCallbacks.ContextCallbacks
import app.ble.scan.DeviceCallbacks.TripleStringCallbacks
import com.lanlero.hp.R
import com.lanlero.models.CommonAPIResponse
import java.lang.ref.WeakReference

class ChangePasswordPresenter(viewCallback: ContextCallbacks) :
    TripleStringCallbacks {
    private val tag = ChangePasswordPresenter::class.java.simpleName
    private val appSettings: Logger
    private var viewOperationCallback: WeakReference<ContextCallbacks>? = null
    private val requestManager: RequestSender

    init {
        requestManager = RequestSender(ApiClient())
        viewOperationCallback = WeakReference(viewCallback)
        appSettings = Logger.getOrCreate()
    }

    override fun onRecordSaved(currentPassword: String, newPassword: String, confirmNewPassword: String) {
        // Nothing is sent unless every local check passes; each failure has already shown its own
        // message.
        if (validateInputs(currentPassword, newPassword, confirmNewPassword)) {
            requestManager.sendRequest(
                buildChangePasswordRequest(
                    currentPassword,
                    newPassword,
                    confirmNewPassword)) { requestCode: Int, response: Any?, networkError: VolleyErrorHelper? ->
                if (networkError != null) {
                    // A network error always counts as a failure and shows the helper's message.
                    viewOperationCallback?.get()?.onResult(
                        false, networkError.errorMessage
                    )
                    return@sendRequest
                }

                val serverResponse = response as CommonAPIResponse
                val success = serverResponse.success
                // A null success flag, or a view released meanwhile, falls through to the generic
                // failure message below.
                if (success != null) {
                    val view = viewOperationCallback?.get()
                    if (view != null) {
                        view.onResult(
                            success, serverResponse.message
                        )
                        return@sendRequest
                    }
                }

                viewOperationCallback?.get()
                    ?.onResult(false, "Please try again, something went wrong")
            }
        }
    }

    private fun buildChangePasswordRequest(currentPassword: String, newPassword: String, confirmNewPassword: String): ApiRequest {
        val request = ApiRequest()
        request.method = 1
        request.url = ChangePasswordApi.getChangePasswordUrl()
        request.routeId = ChangePasswordApi.getRequestCode()

        // Each password is sent exactly as typed
        val requestMap = HashMap<String, String>()
        // No charset conversion is applied, so every character is kept as entered.
        requestMap[ChangePasswordApi.getOldPasswordKey()] = currentPassword
        requestMap[ChangePasswordApi.getNewPasswordKey()] = newPassword
        // The confirmation is sent as well, even though validateInputs has already checked that it
        // equals the new password.
        requestMap[ChangePasswordApi.getConfirmPasswordKey()] = confirmNewPassword

        request.params = requestMap
        request.tag = tag
        return request
    }

    private fun validateInputs(currentPassword: String, newPassword: String, confirmNewPassword: String): Boolean {
        // Resolved before any check, so calling onRecordSaved after detachView, or with a view
        // whose appContext is null, throws rather than returning false.
        val activityContext = viewOperationCallback?.get()?.appContext
            ?: throw MissingImplementationException("Missing implementation of ChangePasswordMVPContract.ViewOperationCallback")

        // First rule: all three fields must be non-empty.
        if (TextUtils.isEmpty(currentPassword) ||
            TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(confirmNewPassword)
        ) {
            val errorMessage = activityContext.getString(R.string.error_change_pwd_empty)
            viewOperationCallback?.get()?.onMessage(errorMessage)
            return false
        }

        // Second rule: the new password and its confirmation may not contain a space; the current
        // password is not checked for spaces.
        if ((newPassword.isNotEmpty() && newPassword.contains(" ")) ||
            (confirmNewPassword.isNotEmpty() && confirmNewPassword.contains(" "))
        ) {
            val errorMessage = activityContext.getString(R.string.err_change_pwd)
            viewOperationCallback?.get()?.onMessage(errorMessage)
            return false
        }

        // Third rule: the two new values must match exactly and are case-sensitive, e.g. "abc1"
        // and "Abc1" fail here with the mismatch message.
        if (newPassword != confirmNewPassword) {
            val errorMessage = activityContext.getString(R.string.error_pwd_match)
            viewOperationCallback?.get()?.onMessage(errorMessage)
            return false
        }

        return true
    }

    override fun detachView() {
        // Later responses find no view and are dropped.
        viewOperationCallback = null
    }
}
