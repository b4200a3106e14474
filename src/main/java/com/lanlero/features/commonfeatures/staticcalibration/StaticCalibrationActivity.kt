/*
 * Runs a two-stage static calibration screen. The start button asks the presenter to calibrate the
 * femur or the tibia, depending on `step`. The presenter answers through the SessionView
 * callbacks, which move the step indicators, image and message text and show dialogs. `step` is
 * the shared state: `onStepTwoReached` moves it forward, and `resetToStepOne` moves it back on
 * most errors. The presenter is bound again in every `onResume` and stopped in `onDestroy`. On
 * completion, the calibration is saved as done in user preferences, and the screen closes once the
 * dialog is confirmed.
 */
package com.lanlero.features.commonfeatures.staticcalibration

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import app.ble.scan.BaseActivity
import app.ble.scan.CalibrationPresenter2
import app.ble.scan.SessionContracts.SessionPresenter
import app.ble.scan.SessionContracts.SessionView
import com.afollestad.materialdialogs.MaterialDialog
import com.lanlero.hp.R
import com.lanlero.models.qosalerts.QosSensorsModel
import com.lanlero.shared.customviews.buttons.ConsensusButton
import com.lanlero.shared.customviews.textview.ConsensusTextView
import de.hdodenhof.circleimageview.CircleImageView

class StaticCalibrationActivity : BaseActivity(), SessionView {

    private val simpleName = StaticCalibrationActivity::class.java.simpleName

    /**
     * Built with this activity as its view when the object is constructed, before `onCreate`. The
     * current activity is handed to it later, in `onResume`.
     */
    private val presenter: SessionPresenter = CalibrationPresenter2(this)
    /**
     * onStepTwoReached sets step to 2 and resetToStepOne sets it back to 1. Value 1 makes the start
     * button run femur calibration, and 2 makes it run tibia calibration.
     */
    private var step = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_static_calibration)
        setupToolbar()
        setupStartStopButton()
        showLowQosWarning()
    }

    private fun setupToolbar() {
        findViewById<ConsensusTextView>(R.id.screenTitle).text = getString(R.string.item_static_calibration)
        findViewById<CircleImageView>(R.id.ivUserProfile).visibility = View.INVISIBLE
        findViewById<AppCompatImageView>(R.id.ivBackButton).visibility = View.VISIBLE
        findViewById<AppCompatImageView>(R.id.ivBackButton).setOnClickListener { finish() }
    }

    private fun setupStartStopButton() {
        findViewById<ConsensusButton>(R.id.btnStartStop).setOnClickListener {
            // Every SessionView callback below calls `hideProgress`, so whatever the presenter
            // reports ends this progress display.
            showProgress(false)

            // The code here only ever sets `step` to 1 or 2, so exactly one branch runs on each
            // press.
            when (step) {
                1 -> presenter.startFemurCalibration(currentActivity())
                2 -> presenter.startTibiaCalibration(currentActivity())
            }
        }
    }

    private fun showLowQosWarning() {
        // Checked once, on creation. An empty alert list shows no dialog.
        if (QosSensorsModel.getInstance().getSensorAlertMessage(currentActivity()).size > 0) {
            showMessageDialog(currentActivity(), getString(R.string.sensor_low_qos_warning), true)
        }
    }

    /**
     * Resets step, the step indicators, image and message to step one.
     */
    fun resetToStepOne() {
        step = 1
        findViewById<ConsensusTextView>(R.id.staticStepTwo).setTextColor(getColor(R.color.warmGrey))
        findViewById<ConsensusTextView>(R.id.staticStepThree).setTextColor(getColor(R.color.warmGrey))
        findViewById<AppCompatImageView>(R.id.imgStaticSteps).setImageResource(R.mipmap.static_step_one)
        findViewById<ConsensusTextView>(R.id.staticCalibrationMessageText).text = getString(R.string.lable_static_step_one)
    }

    /**
     * A successful check only hides progress and leaves `step` as it was. A failed check sends the
     * user back to the femur stage.
     */
    override fun onTpConnectionChecked(isConnected: Boolean) {
        hideProgress()
        if (!isConnected) {
            resetToStepOne()
            showMessageDialog(currentActivity(), getString(R.string.tp_not_connected_message), true)
        }
    }

    /**
     * `isReached` is not read. `step` becomes 2 on every call, so the next button press starts
     * tibia calibration.
     */
    override fun onStepTwoReached(isReached: Boolean) {
        hideProgress()
        step = 2
        findViewById<AppCompatImageView>(R.id.imgStaticSteps).setImageResource(R.mipmap.static_step_two)
        findViewById<ConsensusTextView>(R.id.staticCalibrationMessageText).text = getString(R.string.lable_static_step_two)
        findViewById<ConsensusTextView>(R.id.staticStepTwo).setTextColor(getColor(R.color.green_500))
        findViewById<AppCompatImageView>(R.id.staticAvatarImage).setImageResource(R.drawable.ic_static_avatar_step_two)
    }

    /**
     * The done flag is written before the dialog appears. The screen closes only when the positive
     * button is pressed.
     */
    override fun onCalibrationComplete(isComplete: Boolean) {
        hideProgress()
        findViewById<AppCompatImageView>(R.id.imgStaticSteps).setImageResource(R.mipmap.static_step_three)
        findViewById<ConsensusTextView>(R.id.staticCalibrationMessageText).text = getString(R.string.static_calibration_complete)
        findViewById<ConsensusTextView>(R.id.staticStepThree).setTextColor(getColor(R.color.green_500))
        userSecurePreferences.setStaticCalibrationDone(true)
        MaterialDialog(this)
            .title(R.string.app_generic_name)
            .message(res = R.string.static_calibration_complete)
            .positiveButton(R.string.ok) { finish() }
            .show()
    }

    /**
     * General errors and step-one errors both roll back to step 1, so the next press repeats the
     * femur calibration from the start.
     */
    override fun onCalibrationError(errorMesage: String) {
        resetToStepOne()
        hideProgress()
        showMessageDialog(currentActivity(), errorMesage, true)
    }

    override fun onStepOneError(errorMesage: String) {
        hideProgress()
        resetToStepOne()
        showMessageDialog(currentActivity(), errorMesage, true)
    }

    /**
     * Leaves `step` at 2, so only the tibia stage is retried. Only the step-three highlight and
     * the image go back to their step-two look.
     */
    override fun onStepThreeError(errorMesage: String) {
        hideProgress()
        findViewById<ConsensusTextView>(R.id.staticStepThree).setTextColor(getColor(R.color.warmGrey))
        findViewById<AppCompatImageView>(R.id.imgStaticSteps).setImageResource(R.mipmap.static_step_two)
        showMessageDialog(currentActivity(), errorMesage, true)
    }

    /**
     * Neither this nor `onTpNotFound` changes `step`, so the next press repeats whichever stage
     * was current.
     */
    override fun onBleConnectionDropped() {
        hideProgress()
        showMessageDialog(currentActivity(), getString(R.string.blue_ble_connection_dropped), true)
    }

    override fun onTpNotFound() {
        hideProgress()
        showMessageDialog(currentActivity(), getString(R.string.tp_not_found), true)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the presenter has the activity again after the user comes back
        // from another screen.
        presenter.bindActivity(currentActivity())
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.stop()
    }

    override fun getContext(): Context = this

    override fun getAppContext(): Context = this.applicationContext
}
