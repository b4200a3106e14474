/*
 * Runs a screen that takes the user through a timed dynamic calibration, showing progress in a
 * four-step image indicator and a modal dialog. The start button checks Bluetooth, the stored
 * trackpatch identifiers and the sensor model, then starts a 30-second timer that calls
 * presenter.onExit each second. The callbacks onToggle, onResult, onStep, onSwitch, onFlag and
 * onNext move the UI from step 1 to step 4, while onSkip, onBack and onDone end the connection
 * check with a message. The two timers are shared state: each is cancelled and cleared in
 * onDestroy and in the callbacks that end its phase.
 */
package com.lanlero.features.commonfeatures.dynamiccalibration

import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.lanlero.hp.R
import com.lanlero.models.qosalerts.QosSensorsModel
import com.lanlero.shared.customviews.buttons.ConsensusButton
import com.lanlero.shared.customviews.textview.ConsensusTextView
import app.ble.scan.BaseActivity
import app.ble.scan.BluetoothUtil as BluetoothHelper
import app.ble.scan.ActivityNavigation as CalibrationContract
import app.ble.scan.CalibrationPresenter
import de.hdodenhof.circleimageview.CircleImageView

class DynamicCalibrationActivity : BaseActivity(), CalibrationContract.NavigationCallbacks {
    private val logTag = DynamicCalibrationActivity::class.java.simpleName
    /**
     * Built when the field is initialised, with this activity passed in; every presenter call goes
     * through the ActivityLifecycle interface.
     */
    private val presenter: CalibrationContract.ActivityLifecycle = CalibrationPresenter(this)
    /**
     * Non-null only while a calibration timeout is running, and its own onFinish reads this to
     * tell whether it was already cleared.
     */
    private var calibrationTimer: CountDownTimer? = null
    var dialog: MaterialDialog? = null
    /**
     * Non-null only while the pre-start connection check runs, so any callback that ends that
     * phase can cancel it.
     */
    private var connectionCheckTimer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dynamic_calibration)
        setupToolbar()
        // presenter.onEnter is called inside setupStartStopButton, so it runs once, when the
        // screen is created, not on each click.
        setupStartStopButton()
    }

    /**
     * Returns the indicator to step 1 and greys all three labels; every failure, timeout and stop
     * path calls this.
     */
    private fun resetStepIndicator() {
        findViewById<AppCompatImageView>(R.id.imgCalibrationSteps).setImageResource(R.mipmap.dynamic_cal_step1)
        findViewById<ConsensusTextView>(R.id.tvDynamicExercise).setTextColor(getColor(R.color.warmGrey))
        findViewById<ConsensusTextView>(R.id.tvDynamicProcessing).setTextColor(getColor(R.color.warmGrey))
        findViewById<ConsensusTextView>(R.id.tvDynamicCompleted).setTextColor(getColor(R.color.warmGrey))
    }

    private fun setupStartStopButton() {
        findViewById<ConsensusButton>(R.id.btnStartStop).setOnClickListener {
            // Checks run in order: Bluetooth, then stored trackpatches (one non-empty identifier
            // is enough), then the sensor list. Only when all pass does the connection check
            // start.
            if (!BluetoothHelper.isBluetoothEnabled()) {
                BluetoothHelper.requestEnable(activity)
            } else if (userSecurePreferences.trackpatchOne.isEmpty() && userSecurePreferences.trackpatchTwo.isEmpty()) {
                showMessageDialog(activity, getString(R.string.tp_not_found), true)
            } else {
                // A non-empty result is shown to the user as a message and no timer is started.
                val sensors = QosSensorsModel.getInstance().checkIfLessThanTwo(activity)
                if (sensors.size > 0) {
                    buildSensorMessage(sensors)
                } else {
                    connectionCheckTimer = startConnectionCheck()
                }
            }
        }
        presenter.onEnter(activity)
    }

    /**
     * Joins the entries with newlines and no trailing newline, so ["A", "B"] becomes "A\nB".
     */
    private fun buildSensorMessage(sensors: ArrayList<String>) {
        val message = StringBuilder()
        for (item in sensors) {
            // If this is not the first row, add a newline
            if (message.isNotEmpty()) {
                message.append("\n")
            }
            message.append("$item")
        }
        showMessageDialog(activity, message.toString(), true)
    }

    override fun getAppContext(): Context = applicationContext

    fun viewContext(): Context = this

    /**
     * Only true acts: it ends the connection check, calls presenter.onPause, starts the two-minute
     * timeout and opens the calibration dialog. false is ignored.
     */
    override fun onToggle(on: Boolean) {
        if (on) {
            connectionCheckTimer?.cancel()
            connectionCheckTimer = null
            presenter.onPause(activity)
            hideProgress()
            // Set before the dialog opens; the timer's onFinish acts only while this field is
            // non-null.
            calibrationTimer = startCalibrationTimer()
            showCalibrationDialog()
        }
    }

    /**
     * onSkip, onBack and onDone do the same cleanup and differ only in the message they show.
     */
    override fun onSkip() {
        connectionCheckTimer?.cancel()
        connectionCheckTimer = null
        hideProgress()
        showMessageDialog(activity, getString(R.string.tp_not_connected_message), true)
    }

    private fun setupToolbar() {
        findViewById<ConsensusTextView>(R.id.screenTitle).text = getString(R.string.item_dynamic_calibration)
        findViewById<CircleImageView>(R.id.ivUserProfile).visibility = View.INVISIBLE
        findViewById<AppCompatImageView>(R.id.ivBackButton).visibility = View.VISIBLE
        findViewById<AppCompatImageView>(R.id.ivBackButton).setOnClickListener {
            finish()
        }
    }

    private fun showCalibrationDialog() {
        // A new dialog replaces the reference each time. Because it is not cancelable, the cancel
        // button is the user's way out.
        dialog = MaterialDialog(this)
        dialog?.customView(R.layout.dialog_dynamic_calibration)
        dialog?.setCancelable(false)
        // The label starts at 0% until the first onStep.
        dialog?.findViewById<ConsensusTextView>(R.id.tvCalibration)?.text = "0%"
        dialog?.findViewById<ConsensusTextView>(R.id.dialogMessage)?.text = getString(R.string.dynamic_calibration_message)
        dialog?.let {
            // The listener is given this exact dialog instance, so it dismisses that one even if
            // the field later points elsewhere.
            it.findViewById<ConsensusButton>(R.id.cancelCalibrationButton).setOnClickListener(CancelCalibrationListener(it, this@DynamicCalibrationActivity))
            it.show()
        }
    }

    /**
     * On failure the timeout is stopped, the dialog closes and the indicator goes back to step 1.
     * On success the flag is saved and the indicator moves to step 2.
     */
    override fun onResult(success: Boolean, message: String) {
        hideProgress()
        if (!success) {
            calibrationTimer?.cancel()
            calibrationTimer = null
            dialog?.dismiss()
            // Shown with cancel = false, unlike the other messages on this screen.
            showMessageDialog(activity, message, cancel = false)
            resetStepIndicator()
        } else {
            // On success the timeout keeps running; onSwitch, onFlag, a failed result or
            // destruction cancel it.
            userSecurePreferences.setCalibrationFlag(true)
            findViewById<AppCompatImageView>(R.id.imgCalibrationSteps).setImageResource(R.mipmap.dynamic_cal_step2)
            findViewById<ConsensusTextView>(R.id.tvDynamicExercise).setTextColor(getColor(R.color.green_500))
        }
    }

    /**
     * Writes the same value to the bar and the label, so 45 gives a bar at 45 and "45%". If there
     * is no dialog, the safe calls make this do nothing.
     */
    override fun onStep(progress: Int) {
        dialog?.findViewById<ProgressBar>(R.id.progressCalibration)?.progress = progress
        dialog?.findViewById<ConsensusTextView>(R.id.tvCalibration)?.text = "$progress%"
    }

    /**
     * true stops the timeout and moves to step 3 while the dialog stays open, now recoloured green
     * with a blue bar. false closes the dialog, resets the indicator and shows the timeout
     * message.
     */
    override fun onSwitch(on: Boolean) {
        hideProgress()
        if (on) {
            calibrationTimer?.cancel()
            calibrationTimer = null
            dialog?.findViewById<ConsensusTextView>(R.id.dialogMessage)?.text = getString(R.string.loading_2Phase_dyanamic)
            findViewById<AppCompatImageView>(R.id.imgCalibrationSteps).setImageResource(R.mipmap.dynamic_cal_step3)
            findViewById<ConsensusTextView>(R.id.tvDynamicProcessing).setTextColor(getColor(R.color.green_500))
            dialog?.findViewById<ProgressBar>(R.id.progressCalibration)?.progressDrawable = getDrawable(R.drawable.blue_progress_drawable)
            dialog?.findViewById<ConstraintLayout>(R.id.dynamicCalDialogRootView)?.setBackgroundColor(
                    getColor(R.color.green_500))
            dialog?.findViewById<ConsensusButton>(R.id.cancelCalibrationButton)?.setBackgroundResource(R.drawable.dialog_btn_green)
        } else {
            calibrationTimer?.cancel()
            calibrationTimer = null
            dialog?.dismiss()
            resetStepIndicator()
            showMessageDialog(activity, getString(R.string.cancel_calibration_timeout), cancel = true)
        }
    }

    /**
     * Marks step 4. The OK button of the completion dialog finishes the activity.
     */
    override fun onNext() {
        dialog?.dismiss()
        findViewById<AppCompatImageView>(R.id.imgCalibrationSteps).setImageResource(R.mipmap.dynamic_cal_step4)
        findViewById<ConsensusTextView>(R.id.tvDynamicCompleted).setTextColor(getColor(R.color.green_500))
        MaterialDialog(this).title(R.string.app_generic_name)
                .message(R.string.dynamic_calibration_complete)
                .positiveButton(R.string.ok) { finish() }
                .show()
    }

    /**
     * true closes the dialog and resets to step 1. false reopens the dialog that is still held in
     * the field.
     */
    override fun onFlag(on: Boolean) {
        if (on) {
            calibrationTimer?.cancel()
            calibrationTimer = null
            resetStepIndicator()
            dialog?.dismiss()
        } else {
            // The calibration dialog is shown again when a stop is not confirmed.
            dialog?.show()
            showMessageDialog(activity, getString(R.string.failed_to_stop_dynamic_calibration), cancel = true)
        }
    }

    /**
     * A nested class, so it can reach the activity's private presenter through the reference it
     * holds.
     */
    private class CancelCalibrationListener(private val dialog: MaterialDialog,
                                            private val activity: DynamicCalibrationActivity)
        : View.OnClickListener {
        override fun onClick(v: View) {
            // Calls the same presenter method as the timeout's onFinish, then closes the dialog it
            // was given.
            activity.presenter.onResume(activity.activity)
            dialog.dismiss()
        }
    }

    override fun onBack() {
        connectionCheckTimer?.cancel()
        connectionCheckTimer = null
        hideProgress()
        showMessageDialog(activity, getString(R.string.blue_ble_connection_dropped), true)
    }

    override fun onDone() {
        connectionCheckTimer?.cancel()
        connectionCheckTimer = null
        hideProgress()
        showMessageDialog(activity, getString(R.string.tp_not_found), true)
    }

    /**
     * Cancelling both timers here stops their onFinish from touching views or dialogs after the
     * activity is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        calibrationTimer?.cancel()
        calibrationTimer = null
        connectionCheckTimer?.cancel()
        connectionCheckTimer = null
        presenter.stop()
    }

    // Asks the presenter every second, for 30 seconds, to check the sensor connection
    private fun startConnectionCheck(): CountDownTimer {
        showProgress(false)
        // 30000 ms with 1000 ms ticks gives about thirty presenter calls before onFinish, unless
        // onToggle, onSkip, onBack or onDone cancels the timer first.
        return object : CountDownTimer(30000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                logger.logToTracPatchFile(logTag, "command to check Tibia Connection before START DYNAMIC CALIBRATION")
                presenter.onExit(activity)
            }

            override fun onFinish() {
                hideProgress()
                // Clearing the field means later cancel calls in the callbacks have nothing left
                // to cancel.
                connectionCheckTimer = null
                showPeripheralNotConnectedMessage()
            }
        }.start()
    }

    private fun showPeripheralNotConnectedMessage() =
            showMessageDialog(activity, getString(R.string.peripheral_not_connected_message), true)

    // Stops the calibration if it has not moved on within two minutes
    private fun startCalibrationTimer(): CountDownTimer {
        showProgress(false)
        // 120000 ms is two minutes. Ticks do nothing; only onFinish matters.
        return object : CountDownTimer(120000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
                // Acts only while the field still holds a timer, so it does nothing once a
                // callback has cleared it.
                if (calibrationTimer != null) {
                    calibrationTimer = null
                    resetStepIndicator()
                    dialog?.dismiss()
                    // Clearing the dialog reference makes any later onStep or onSwitch dialog
                    // updates no-ops.
                    dialog = null
                    presenter.onResume(activity)
                }
            }
        }.start()
    }
}
