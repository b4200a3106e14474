/*
 * Wires the login form to LoginPresenter and reacts to its answers through the ApiResponseContract
 * callbacks. A login tap sends the trimmed email and the password exactly as typed, and a
 * forgot-password tap sends only the trimmed email. The login answer stores the token, the user id
 * and the mid-level flag. The profile answer that follows reads that flag to choose between
 * ChooseProviderActivity and ProviderDashboardActivity, and then this screen finishes. Errors and
 * the reset answer hide the progress indicator and show the server's text in a dialog.
 */
package com.lanlero.features.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.ble.scan.ApiResponseContract
import app.ble.scan.BaseActivity
import app.ble.scan.LoginPresenter
import com.lanlero.features.healthprovider.dashboard.ProviderDashboardActivity
import com.lanlero.features.healthprovider.providerlist.ChooseProviderActivity
import com.lanlero.hp.R
import com.lanlero.models.APILoginResponse
import com.lanlero.models.appversioning.AppVersionResult
import com.lanlero.models.medicationreminder.MedicationReminderResponseClass1
import com.lanlero.models.painscorereminder.PainScoreReminderResult
import com.lanlero.models.patientdetails.PatientDetailsResult
import com.lanlero.models.providerdetail.HPProfile
import com.lanlero.models.resetpassword.ResetPasswordResponse
import com.lanlero.models.woundphotoreminder.WoundResult
import com.lanlero.shared.customviews.buttons.ConsensusButton
import com.lanlero.shared.customviews.edittext.ConsensusEditText
import com.lanlero.shared.customviews.textview.ConsensusTextView

/**
 * Login screen. LoginPresenter checks the input and talks to the server; a successful login stores
 * the session, loads the provider's profile and opens the dashboard, or the provider choice for a
 * mid-level user.
 */
class LoginActivity : BaseActivity(), ApiResponseContract.ApiResponseListener {

    private lateinit var presenter: LoginPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        presenter = LoginPresenter(this)

        val email = findViewById<ConsensusEditText>(R.id.edtEmail)
        val password = findViewById<ConsensusEditText>(R.id.edtPassword)
        findViewById<ConsensusButton>(R.id.btnLogin).setOnClickListener {
            hideKeyboard()
            showProgress(false)
            // Only the email is trimmed, so any leading or trailing spaces in the password count
            // as part of it.
            presenter.requestWithParams(email.text.toString().trim(), password.text.toString())
        }
        findViewById<ConsensusTextView>(R.id.txtForgotPassword).setOnClickListener {
            hideKeyboard()
            showProgress(false)
            presenter.requestByName(email.text.toString().trim())
        }
        // Asks the server for its launch message for this app.
        presenter.cancelRequests()
    }

    override fun getAppContext(): Context = applicationContext

    /**
     * Progress stays on here; the indicator is hidden only when the profile answer, an error or a
     * reset answer arrives.
     */
    override fun onLoginResponse(apiLoginResponse: APILoginResponse, isRememberMe: Boolean) {
        userSecurePreferences.setAuthentication(apiLoginResponse.accessToken)
        userSecurePreferences.setUserId(apiLoginResponse.userID)
        // Any value other than a case-insensitive "true", null included, stores false; "TRUE"
        // stores true.
        userSecurePreferences.setIsMidlevel("true".equals(apiLoginResponse.isMidLevel, ignoreCase = true))
        presenter.removeByName(apiLoginResponse.userID)
    }

    override fun onProfileResponse(providerProfileResponse: HPProfile) {
        hideProgress()
        // listOfNotNull drops a missing name, so a first name "Ann" with no last name stores
        // "Ann", and two nulls store an empty string.
        userSecurePreferences.setUserName(
            listOfNotNull(providerProfileResponse.firstName, providerProfileResponse.lastName).joinToString(" "))
        userSecurePreferences.setProfileImageUrl(providerProfileResponse.imagePath ?: "")
        userSecurePreferences.setProviderOrg(providerProfileResponse.organizationName ?: "")
        // Reads the flag stored in onLoginResponse, so that answer must come first; a missing ID
        // is stored as 0.
        val next = if (userSecurePreferences.isMidlevel) {
            userSecurePreferences.setMidlevelId(providerProfileResponse.midLevelID ?: 0)
            Intent(this, ChooseProviderActivity::class.java).putExtra("isFromLogin", true)
        } else {
            userSecurePreferences.setProviderId(providerProfileResponse.providerId ?: 0)
            Intent(this, ProviderDashboardActivity::class.java)
        }
        startActivity(next)
        // Finishing removes login from the back stack, so Back on the next screen does not return
        // here.
        finish()
    }

    override fun onResetPasswordResponse(resetPasswordResponse: ResetPasswordResponse) {
        hideProgress()
        showMessageDialog(this, resetPasswordResponse.message ?: "", true)
    }

    override fun onAppVersionResponse(appVersionResponse: AppVersionResult) {
        // A zero flag, or an empty or null message, shows nothing; this answer leaves the progress
        // indicator as it is.
        if (appVersionResponse.messageFlag != 0 && !appVersionResponse.message.isNullOrEmpty()) {
            showMessageDialog(this, appVersionResponse.message!!, true)
        }
    }

    override fun onErrorResponse(message: String) {
        hideProgress()
        showMessageDialog(this, message, true)
    }

    // The reminder and patient-detail answers belong to the patient flavour; this screen sends none of those requests.
    override fun onPainScoreReminderResponse(painScoreReminderResponse: PainScoreReminderResult) {}

    override fun onWoundReminderResponse(woundReminderResponse: WoundResult) {}

    override fun onMedicationReminderResponse(medicationReminderResponse: MedicationReminderResponseClass1) {}

    override fun onPatientDetailsResponse(response: PatientDetailsResult) {}
}
