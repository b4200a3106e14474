/*
 * Base screen for the app's activities. onCreate takes the user session and settings from the
 * application singleton and builds one spinner dialog; the other methods reuse that state. The
 * dialog helpers show MaterialDialog alerts, and the error dialog's OK button wipes the session
 * and restarts at login. Fault callbacks land in onFault, which shows a titled dialog on the
 * stored activity. The progress methods rely on onCreate having run first.
 */
package app.ble.scan

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import com.afollestad.materialdialogs.MaterialDialog
import com.lanlero.bleservice.blewrapper.getfault.FaultInformation
import com.lanlero.core.ConsensusApplication
import com.lanlero.features.login.LoginActivity
import com.lanlero.hp.R

@SuppressLint("Registered")
open class BaseActivity : AppCompatActivity(), FaultListener {

    lateinit var userSecurePreferences: UserSession
        protected set
    lateinit var hpSecurePreferences: SecureSettings
        protected set
    lateinit var activity: AppCompatActivity

    private var progressDialog: SpinnerDialog? = null
    val logger = Logger.getOrCreate()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Stored so that currentActivity() and onFault's dialog use this instance as their host.
        activity = this

        // If the application instance is not set yet, this throws a NullPointerException, and both
        // preference fields stay uninitialised.
        val app = ConsensusApplication.getInstance()!!
        userSecurePreferences = app.userSecurePreferences
        hpSecurePreferences = app.hpSecurePreferences

        logger.debug("BaseActivity", "onCreate method called")
        initProgressDialog()
    }

    fun showMessageDialog(context: Context, message: String, cancel: Boolean) {
        logger.info("showDialog", message)
        MaterialDialog(context)
            .title(R.string.app_generic_name)
            .message(text = message)
            .cancelable(cancel)
            .positiveButton(R.string.ok)
            .show()
    }

    fun showTitledDialog(context: Context, title: String, message: String, cancel: Boolean) {
        logger.info("showDialog", message)
        MaterialDialog(context)
            .title(text = title)
            .message(text = message)
            .cancelable(cancel)
            .positiveButton(R.string.ok)
            .negativeButton(R.string.cancel)
            .show()
    }

    fun showErrorDialog(context: Context, message: String) {
        logger.info("showDialog", message)
        MaterialDialog(context)
            .title(R.string.app_generic_name)
            .message(text = message)
            .cancelable(false)
            .positiveButton(R.string.ok) { returnToLogin(context) }
            .show()
    }

    private fun returnToLogin(context: Context) {
        userSecurePreferences.clearAll()
        val i = Intent(context, LoginActivity::class.java)
        // CLEAR_TASK together with NEW_TASK empties the back stack, so Back cannot reach screens
        // from the cleared session.
        i.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(i)
        finish()
    }

    fun currentActivity(): AppCompatActivity = activity

    private fun initProgressDialog() {
        progressDialog = SpinnerDialog(this)
    }

    fun showProgress(cancel: Boolean) {
        // The isShowing check makes repeat calls harmless. While the dialog is up, a new cancel
        // flag is ignored.
        if (!progressDialog!!.isShowing) {
            progressDialog!!.setCancelable(cancel)
            progressDialog!!.show()
        }
    }

    fun hideProgress() {
        // This throws if onCreate has not built the dialog yet.
        progressDialog!!.dismiss()
    }

    fun hideKeyboard() {
        val view = this.currentFocus

        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    override fun onFault(faultInformation: FaultInformation) {
        val msg = faultInformation.faultMessage

        // Passing false keeps the fault dialog on screen until the user presses OK or Cancel.
        // Neither button has a callback.
        showTitledDialog(activity, getString(R.string.fault_dialog_title), msg, false)
    }

}
