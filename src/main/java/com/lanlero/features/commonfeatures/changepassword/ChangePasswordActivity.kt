/*
 * Collects the current, new and confirmation passwords, hands them to a presenter and reports the
 * outcome in dialogs. The presenter is built with this activity as its callback target and answers
 * through onResult or onMessage. Each of these hides the progress indicator shown on submit.
 * onStop notifies the presenter before the base class stops.
 */
package com.lanlero.features.commonfeatures.changepassword

import android.content.Context
import android.os.Bundle
import android.view.View
import app.ble.scan.BaseActivity
import app.ble.scan.DeviceCallbacks as ChangePasswordContract
import app.ble.scan.ChangePasswordPresenter
import com.afollestad.materialdialogs.MaterialDialog
import com.lanlero.hp.R
import kotlinx.android.synthetic.main.activity_change_password.*

class ChangePasswordActivity : BaseActivity(), ChangePasswordContract.ContextCallbacks {
    private val tag: String = ChangePasswordActivity::class.java.simpleName
    private val presenter: ChangePasswordContract.TripleStringCallbacks = ChangePasswordPresenter(this)
    private var skippable: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)
        setupToolbar()
        updateCancelButton()
        setupClickListeners()
    }

    private fun setupToolbar() {
        screenTitle.text = getString(R.string.title_activity_change_password)
        ivBackButton.visibility = View.VISIBLE
        ivBackButton.setOnClickListener {
            finish()
        }
    }

    private fun updateCancelButton() {
        // When skippable is set, the cancel button reads Skip but still only finishes the
        // activity.
        if (skippable) {
            btn_cancel.text = getString(R.string.btn_skip)
        }
    }

    private fun setupClickListeners() {
        btn_cancel.setOnClickListener {
            finish()
        }
        btn_confirm.setOnClickListener {
            submitPasswordChange()
        }
    }

    private fun submitPasswordChange() {
        showProgress(false)

        val newPwd = edt_newPassword.text.toString()
        val oldPwd =
            edt_currentPassword.text.toString()
        val confirmPwd = edt_confirmPwd.text.toString()

        // The arguments go in the order old, new, confirm, which is not the order the fields are
        // read above.
        this.presenter.onRecordSaved(oldPwd, newPwd, confirmPwd)
    }

    override fun onResult(success: Boolean, result: String?) {
        hideProgress()

        // A success with a null result falls back to a default message. A failure with a null
        // result shows nothing and only hides the progress.
        if (success) {
            showSuccessDialog(result ?: "Password change successfully")
        } else if (result != null) {
            showMessageDialog(this, result, true)
        }
    }

    private fun showSuccessDialog(result: String) {
        MaterialDialog(this)
                .message(text = result)
                .cancelable(false)
                .positiveButton(R.string.ok, "Ok") {
                    // Dismissing does not finish the activity, so the user stays on this screen
                    // after a success.
                    it.dismiss()
                }
                .show()
    }

    override fun onMessage(errorMessage: String) {
        hideProgress()
        logger.error(tag, errorMessage)
        // The error is logged under the class's simple name and also shown to the user.
        showMessageDialog(this, errorMessage, true)
    }

    override fun getAppContext(): Context {
        return this
    }

    // Unlike getAppContext, which returns the activity itself, this returns the application
    // context, which outlives the activity.
    override fun getGlobalContext(): Context {
        return applicationContext
    }

    override fun onBackPressed() {
        // While skippable is set, back presses are swallowed, so the toolbar back icon and the
        // cancel button are the remaining ways out.
        if (!skippable)
            super.onBackPressed()
    }

    override fun onStop() {
        this.presenter.onViewStopped()
        super.onStop()
    }
}
