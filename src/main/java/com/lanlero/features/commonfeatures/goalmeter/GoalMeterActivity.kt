/*
 * Runs a goal meter exercise screen that draws target, best and live angles on an arc and collects
 * live ROM samples from BLE sensors. The activity drives a RomPresenter and receives every result
 * through the RomDataContracts.RomDataView overrides: onCreate asks for the goal meter result, and
 * the start/stop button asks the presenter to start or stop the service. Each onRomDataLoaded
 * clamps the angle, redraws the arc and avatar, and appends the sample to romDataList.
 * onExerciseStopped then submits the samples, reloads the goal meter, leaves the screen or
 * restarts, depending on shared flags such as delayedStart, adpDetached, exitRequested and
 * storeGoalMeter. When a BLE or tibia link drops mid-exercise, a 20-second countdown dialog waits
 * for reconnection and then either restarts the exercise or aborts it.
 */
package com.lanlero.features.commonfeatures.goalmeter

import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.lanlero.hp.R
import com.lanlero.models.goalmeter.Result
import com.lanlero.models.romdata.ROMDataModel
import com.lanlero.shared.customviews.buttons.ConsensusButton
import com.lanlero.shared.customviews.exerciseviews.GoalMeterArcView
import com.lanlero.shared.customviews.textview.ConsensusTextView
import app.ble.scan.BaseActivity
import app.ble.scan.BluetoothUtil
import app.ble.scan.NetworkUtil
import app.ble.scan.RomDataContracts
import app.ble.scan.RomPresenter
import de.hdodenhof.circleimageview.CircleImageView

class GoalMeterActivity : BaseActivity(), GoalMeterArcView.ColorCallback, RomDataContracts.RomDataView {

    /**
     * Last successful goal meter result. resetExerciseUi and updateArcView redraw the arc from it;
     * before the first result their best values fall back to -1.
     */
    private var latestResult: Result? = null
    private var isPreOp = false
    /**
     * True only between a successful onSaved and a stop, abort or Bluetooth switch-off. It decides
     * whether back press leaves or warns, whether connection loss starts a countdown, and which
     * branch onDataError and onAbortResult take.
     */
    private var exerciseRunning = false
    /**
     * Keeps onDataError from stacking fallen/detached dialogs while idle; set when one is shown
     * and cleared by its OK button.
     */
    private var fallenWarningShown = false
    /**
     * One guard shared by the abort and rollback dialogs, so at most one of them is open at a
     * time; each OK button resets it.
     */
    private var disconnectShown = false
    private var exerciseStartRequested = false
    /**
     * Set by onDataError during a running exercise, so that the following onExerciseStopped shows
     * the rollback dialog instead of submitting or reloading.
     */
    private var adpDetached = false
    /**
     * Text built in onDataError and shown later by onExerciseStopped once the stop completes.
     */
    private var rollbackMessage = ""

    /**
     * At most one countdown exists: each new connection loss cancels the previous timer and dialog
     * before creating its own.
     */
    private var connectionTimer: CountDownTimer? = null
    private var reconnectDialog: MaterialDialog? = null
    /**
     * These two flags are flipped by the connected/lost callbacks and polled on every countdown
     * tick to detect reconnection.
     */
    private var bleConnected = true
    private var tibiaConnected = true
    /**
     * When true, the next onExerciseStopped restarts the exercise instead of finishing it.
     */
    private var delayedStart = false
    var stopPending = false
    var startPending = false
    /**
     * Set by the exit warning dialog, so that the stop it triggers ends with leaving the screen
     * rather than reloading the goal meter.
     */
    private var exitRequested = false

    /**
     * Raw samples received since the last resetExerciseUi, which clears the list;
     * onExerciseStopped submits them when storing is enabled.
     */
    private val romDataList = ArrayList<ROMDataModel>()
    /**
     * Whether stopped exercises submit their samples; decided by checkStoredGoalMeter and the
     * store choice dialog.
     */
    private var storeGoalMeter = true
    /**
     * Built with this activity as its view, so presenter results come back through the override
     * methods below.
     */
    private val presenter = RomPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before any findViewById call in the setup helpers that follow.
        setContentView(R.layout.activity_goal_meter)

        setupToolbar()
        setupStartStopButton()
        showProgress(false)
        setupArcCallback()

        // The answer arrives in onResultReceived, which fills the week label and the arc.
        presenter.requestGoalMeter()
        presenter.startBleService(activity)
        // May open a dialog that changes storeGoalMeter before any exercise is started.
        checkStoredGoalMeter()
    }

    private fun setupArcCallback() {
        findViewById<GoalMeterArcView>(R.id.goalMeterArcView).setCallback(this)
    }

    private fun setupStartStopButton() {
        // After each tap the button is disabled for 1000 ms, so a quick double tap cannot fire
        // start and stop back to back.
        findViewById<AppCompatButton>(R.id.startStopSLExercise).setOnClickListener {

            findViewById<AppCompatButton>(R.id.startStopSLExercise).isEnabled = false
            Handler().postDelayed({
                findViewById<AppCompatButton>(R.id.startStopSLExercise).isEnabled = true
            }, 1000)

            toggleExercise()
        }
    }

    /**
     * Requires network first, then Bluetooth. The button label is the state source: onSaved sets
     * it to R.string.stop, and the reset paths set it to R.string.start; here it is compared with
     * "start", ignoring case.
     */
    private fun toggleExercise() {
        if (NetworkUtil.INSTANCE.isNetworkAvailable(activity)) {
            if (BluetoothUtil.isBluetoothEnabled()) {
                exerciseStartRequested = true
                showProgress(true)
                if (findViewById<AppCompatButton>(R.id.startStopSLExercise).text.toString().equals("start", ignoreCase = true)) {
                    startPending = false
                    stopPending = false
                    presenter.checkDeviceAndStartRom(activity)
                } else {
                    presenter.stopRomService(activity)
                }
            } else {
                exerciseStartRequested = false
                // With Bluetooth off the tap only asks for it to be enabled; the user must tap
                // again afterwards.
                BluetoothUtil.requestEnable(activity)
            }
        } else {
            hideProgress()
            showMessageDialog(activity, getString(R.string.lost_internet_connection), true)
        }
    }

    private fun checkStoredGoalMeter() {
        // While the calibration flag is set, storing stays off until the user answers the dialog;
        // otherwise samples are stored by default.
        if (userSecurePreferences.isCalibrationFlag) {
            storeGoalMeter = false
            showStoreChoiceDialog()
        } else {
            storeGoalMeter = true
        }
    }

    /**
     * On failure the method shows the message and returns early; both paths end by hiding
     * progress. Example: weekName "3" gives the label "WEEK 3", while "pre-op" in any case is
     * shown unchanged.
     */
    override fun onResultReceived(success: Boolean, result: Result?, message: String) {
        if (success) {
            latestResult = result
            val keyFlex = result?.flexionandExtensionAchieved
            if (result?.weekName.equals("PRE-OP", ignoreCase = true)) {
                findViewById<ConsensusTextView>(R.id.weekInformation).text = result?.weekName
                isPreOp = true
            } else {
                findViewById<ConsensusTextView>(R.id.weekInformation).text = "WEEK " + result?.weekName
            }
            // Green marks that flexion and extension are both achieved; white otherwise.
            if (keyFlex!!) {
                findViewById<View>(R.id.week_container).setBackgroundColor(getColor(R.color.green_500))
            } else {
                findViewById<View>(R.id.week_container).setBackgroundColor(getColor(R.color.color_white))
            }

            // Best values are converted with toInt, and a null becomes -1, the same fallback
            // resetExerciseUi and updateArcView use.
            val bestFlexion = result!!.bestFlexion?.toInt() ?: -1
            val bestExtension = result.bestExtension?.toInt() ?: -1

            // Draws the idle arc: -90 sits in the live-angle slot that updateArcView fills with a
            // reading, paired with a null sample and false.
            findViewById<GoalMeterArcView>(R.id.goalMeterArcView).setData(
                    result.extension,
                    result.flexion,
                    bestFlexion,
                    bestExtension,
                    result.flexionRange,
                    result.extensionRange,
                    -90,
                    null, false)
        } else {
            hideProgress()
            showMessageDialog(activity, message, true)
            return
        }
        hideProgress()
    }

    /**
     * The dialog cannot be cancelled, so one of the two buttons decides. Checking the box disables
     * No, so a checked box can only end with Yes.
     */
    private fun showStoreChoiceDialog() {

        MaterialDialog(this).show {
            customView(R.layout.dialog_confirm_store_goalmeter)
            setCancelable(false)

            findViewById<AppCompatCheckBox>(R.id.romDialogCheckBox).setOnCheckedChangeListener { buttonView, isChecked ->
                findViewById<AppCompatButton>(R.id.romDialogNo).isEnabled = !isChecked
            }

            // In both buttons a checked box clears the calibration flag, so checkStoredGoalMeter
            // skips this dialog next time; an unchecked box keeps the flag set.
            findViewById<AppCompatButton>(R.id.romDialogYes).setOnClickListener {
                dismiss()
                if (findViewById<AppCompatCheckBox>(R.id.romDialogCheckBox).isChecked) {
                    userSecurePreferences.isCalibrationFlag = false
                } else {
                    userSecurePreferences.isCalibrationFlag = true
                }
                storeGoalMeter = true
            }
            findViewById<AppCompatButton>(R.id.romDialogNo).setOnClickListener {
                dismiss()
                if (findViewById<AppCompatCheckBox>(R.id.romDialogCheckBox).isChecked) {
                    userSecurePreferences.isCalibrationFlag = false
                } else {
                    userSecurePreferences.isCalibrationFlag = true
                }

                storeGoalMeter = false

            }
        }
    }

    private fun showResetDialog() {
        MaterialDialog(this)
                .title(R.string.app_generic_name)
                .message(R.string.message_reseet_tp)
                .cancelable(false)
                .negativeButton(R.string.cancel)
                .positiveButton(R.string.ok) {
                    // Progress is shown until a presenter callback hides it.
                    showProgress(true)
                    presenter.onStatusRequest()
                }.
                show()
    }

    /**
     * Success clears the pending flags and shows a dialog whose OK reloads the goal meter; failure
     * only shows the message.
     */
    override fun onValidated(success: Boolean, message: String) {
        hideProgress()
        if (success) {
            startPending = false
            stopPending = false
            showSaveResultDialog(message)
        } else {
            showMessageDialog(activity, message, true)
        }
    }

    private fun showSaveResultDialog(message: String) {
        MaterialDialog(activity)
                .title(R.string.app_generic_name)
                .message(text = message)
                .cancelable(false)
                .positiveButton(R.string.ok) {
                    showProgress(true)
                    presenter.requestGoalMeter()
                }
                .show()
    }

    override fun onError(errorMessage: String) {
        hideProgress()
        showErrorDialog(activity, errorMessage)
    }

    /**
     * Success switches the label to stop and marks the exercise running, so later callbacks treat
     * it as active. onAbortResult also routes here while the exercise is idle.
     */
    override fun onSaved(success: Boolean, response: String) {
        hideProgress()
        if (success) {
            findViewById<AppCompatButton>(R.id.startStopSLExercise).text = getString(R.string.stop)
            exerciseRunning = true
        } else {
            showMessageDialog(activity, response, true)
        }
    }

    /**
     * Central stop handler. A pending delayed start restarts instead of finishing; exerciseRunning
     * is left untouched in that case. Otherwise, on success, a detach shows the rollback dialog,
     * and the other outcomes submit samples, leave or reload. Example: exitRequested true with
     * storeGoalMeter false fails the first test; the inner else then finds storing off and exit
     * requested, and calls onBackPressed. exerciseRunning is already false at that point, so the
     * screen closes.
     */
    override fun onExerciseStopped(success: Boolean, response: String) {

        Log.d("GOALMETER", "onExerciseStopped: $success, isDelayedStartExercise: $delayedStart")
        Log.d("GOALMETER", "ifExerciseStarted: $exerciseRunning, isADPDetachEvent: $adpDetached")
        Log.d("GOALMETER", "storeGoalMeter: $storeGoalMeter")

        if (delayedStart) {
            // The 500 ms delay separates the completed stop from the new start request; the flag
            // is cleared only when the restart runs.
            Handler().postDelayed({
                presenter.checkDeviceAndStartRom(activity)
                delayedStart = false
            }, 500)
        } else {
            // Cleared before the branches, so any onBackPressed below leaves the screen instead of
            // showing the exit warning.
            exerciseRunning = false
            if (success) {
                findViewById<AppCompatButton>(R.id.startStopSLExercise).text = getString(R.string.start)
                if (adpDetached) {
                    showRollbackDialog(rollbackMessage)
                } else {
                    if (exitRequested && storeGoalMeter) {
                        if (romDataList.size > 0) {
                            showProgress(false)
                            presenter.submitRomData(romDataList)
                        } else {
                            onBackPressed()
                        }
                    } else {
                        // Without an exit request, storing submits a non-empty list; with no
                        // samples the goal meter is reloaded instead.
                        if (storeGoalMeter && romDataList.size > 0) {
                            showProgress(false)
                            presenter.submitRomData(romDataList)
                        } else {
                            if (exitRequested) {
                                onBackPressed()
                            } else {
                                showProgress(true)
                                presenter.requestGoalMeter()
                            }
                        }
                    }
                }

                // Runs after whichever branch was taken above, restoring the idle UI and emptying
                // romDataList.
                resetExerciseUi()
            } else {
                // On failure only the message is shown; the label and samples keep their state.
                showMessageDialog(activity, response, true)
            }
        }
    }

    /**
     * Returns the screen to its idle state: start label, blank angle text, the default avatar
     * image, the idle arc from latestResult, the primary background color, and an empty sample
     * list.
     */
    private fun resetExerciseUi() {

        findViewById<AppCompatButton>(R.id.startStopSLExercise).text = getString(R.string.start)
        findViewById<AppCompatTextView>(R.id.inclinationAngle).text = getString(R.string.blank_inclination)
        findViewById<AppCompatImageView>(R.id.avatarProgressImage).setImageResource(R.mipmap.sitting_lift_image_86_90)

        val bestFlexion = latestResult?.bestFlexion?.toInt() ?: -1
        val bestExtension = latestResult?.bestExtension?.toInt() ?: -1

        findViewById<GoalMeterArcView>(R.id.goalMeterArcView).setData(
                latestResult?.extension,
                latestResult?.flexion,
                bestFlexion,
                bestExtension,
                latestResult?.flexionRange,
                latestResult?.extensionRange,
                -90,
                null, false)

        findViewById<RelativeLayout>(R.id.canvasArc).setBackgroundColor(getColor(R.color.color_primary))

        romDataList.clear()

    }

    override fun onMessage(message: String) {
        hideProgress()
        showMessageDialog(activity, message, true)
    }

    override fun onRomDataLoaded(romDataModel: ROMDataModel) {
        onRomReceived(romDataModel)

    }

    /**
     * The clamped angle is used only for display; the raw sample is the one stored in romDataList.
     */
    private fun onRomReceived(romData: ROMDataModel) {
        // Clamp out-of-range readings to the displayable angle range
        val angle = if (romData.romAngle in 151..255) {
            // Examples: 200 gives 150, 300 gives 0, -10 gives -2 and 45 stays 45. Every result
            // therefore lies in -2..150.
            150
        } else if (romData.romAngle > 255) {
            0
        } else if (romData.romAngle < -2) {
            -2
        } else {
            romData.romAngle
        }
        updateArcView(romData, angle)
        findViewById<AppCompatTextView>(R.id.inclinationAngle).text = "$angle\u00B0"
        // Images step in 5-degree buckets. Because clamping never goes below -2, the negative
        // bucket only ever receives -2 and -1, and every clamped value matches exactly one branch.
        when (angle) {
            in (-5).rangeTo(-1) -> {
                findViewById<AppCompatImageView>(R.id.avatarProgressImage).setImageResource(R.mipmap.sitting_lift_image_neg)
            }
            in 0..5 -> {
                findViewById<AppCompatImageView>(R.id.avatarProgressImage).setImageResource(R.mipmap.sitting_lift_image_0_5)
            }
            in 6..10 -> {
                findViewById<AppCompatImageView>(R.id.avatarProgressImage).setImageResource(R.mipmap.sitting_lift_image_6_10)
            }
            in 11..15 -> {
                findViewById<AppCompatImageView>(R.id.avatarProgressImage).setImageResource(R.mipmap.sitting_lift_image_11_15)
            }
            in 16..20 -> {
                findViewById<AppCompatImageView>(R.id.avatarProgressImage).setImageResource(R.mipmap.sitting_lift_image_16_20)
            }
            in 21..25 -> {
                findViewById<AppCompatImageView>(R.id.avatarProgressImage).setImageResource(R.mipmap.sitting_lift_image_21_25)
            }
            in 26..30 -> {
                findViewById<AppCompatImageView>(R.id.avatarProgressImage).setImageResource(R.mipmap.sitting_lift_image_26_30)
            }
            in 31..35 -> {
                findViewById<AppCompatImageView>(R.id.avatarProgressImage).setImageResource(R.mipmap.sitting_lift_image_31_35)
            }
            in 36..40 -> {
                findViewById<AppCompatImageView>(R.id.avatarProgressImage).setImageResource(R.mipmap.sitting_lift_image_36_40)
            }
            in 41..45 -> {
                findViewById<AppCompatImageView>(R.id.avatarProgressImage).setImageResource(R.mipmap.sitting_lift_image_41_45)
            }
            in 46..50 -> {
                findViewById<AppCompatImageView>(R.id.avatarProgressImage).setImageResource(R.mipmap.sitting_lift_image_46_50)
            }
            in 51..55 -> {
                findViewById<AppCompatImageView>(R.id.avatarProgressImage).setImageResource(R.mipmap.sitting_lift_image_51_55)
            }
            in 56..60 -> {
                findViewById<AppCompatImageView>(R.id.avatarProgressImage).setImageResource(R.mipmap.sitting_lift_image_56_60)
            }
            in 61..65 -> {
                findViewById<AppCompatImageView>(R.id.avatarProgressImage).setImageResource(R.mipmap.sitting_lift_image_61_65)
            }
            in 66..70 -> {
                findViewById<AppCompatImageView>(R.id.avatarProgressImage).setImageResource(R.mipmap.sitting_lift_image_66_70)
            }
            in 71..75 -> {
                findViewById<AppCompatImageView>(R.id.avatarProgressImage).setImageResource(R.mipmap.sitting_lift_image_71_75)
            }
            in 76..80 -> {
                findViewById<AppCompatImageView>(R.id.avatarProgressImage).setImageResource(R.mipmap.sitting_lift_image_76_80)
            }
            in 81..85 -> {
                findViewById<AppCompatImageView>(R.id.avatarProgressImage).setImageResource(R.mipmap.sitting_lift_image_81_85)
            }
            in 86..90 -> {
                findViewById<AppCompatImageView>(R.id.avatarProgressImage).setImageResource(R.mipmap.sitting_lift_image_86_90)
            }
            in 91..95 -> {
                findViewById<AppCompatImageView>(R.id.avatarProgressImage).setImageResource(R.mipmap.sitting_lift_image_91_95)
            }
            in 96..100 -> {
                findViewById<AppCompatImageView>(R.id.avatarProgressImage).setImageResource(R.mipmap.sitting_lift_image_96_100)
            }
            in 101..105 -> {
                findViewById<AppCompatImageView>(R.id.avatarProgressImage).setImageResource(R.mipmap.sitting_lift_image_101_105)
            }
            in 106..110 -> {
                findViewById<AppCompatImageView>(R.id.avatarProgressImage).setImageResource(R.mipmap.sitting_lift_image_106_110)
            }
            in 111..115 -> {
                findViewById<AppCompatImageView>(R.id.avatarProgressImage).setImageResource(R.mipmap.sitting_lift_image_111_115)
            }
            in 116..120 -> {
                findViewById<AppCompatImageView>(R.id.avatarProgressImage).setImageResource(R.mipmap.sitting_lift_image_116_120)
            }
            in 121..125 -> {
                findViewById<AppCompatImageView>(R.id.avatarProgressImage).setImageResource(R.mipmap.sitting_lift_image_121_125)
            }
            in 126..130 -> {
                findViewById<AppCompatImageView>(R.id.avatarProgressImage).setImageResource(R.mipmap.sitting_lift_image_126_130)
            }
            in 131..135 -> {
                findViewById<AppCompatImageView>(R.id.avatarProgressImage).setImageResource(R.mipmap.sitting_lift_image_131_135)
            }
            in 136..140 -> {
                findViewById<AppCompatImageView>(R.id.avatarProgressImage).setImageResource(R.mipmap.sitting_lift_image_136_140)
            }
            in 141..145 -> {
                findViewById<AppCompatImageView>(R.id.avatarProgressImage).setImageResource(R.mipmap.sitting_lift_image_141_145)
            }
            in 146..150 -> {
                findViewById<AppCompatImageView>(R.id.avatarProgressImage).setImageResource(R.mipmap.sitting_lift_image_146_150)
            }
        }
        romDataList.add(romData)
    }

    /**
     * Same arc call as the idle redraws, but with the clamped live angle, the sample and true.
     */
    private fun updateArcView(romData: ROMDataModel, angle: Int) {
        val bestFlexion = latestResult?.bestFlexion?.toInt() ?: -1
        val bestExtension = latestResult?.bestExtension?.toInt() ?: -1

        findViewById<GoalMeterArcView>(R.id.goalMeterArcView).setData(
                latestResult?.extension,
                latestResult?.flexion,
                bestFlexion,
                bestExtension,
                latestResult?.flexionRange,
                latestResult?.extensionRange,
                angle,
                romData, true)
    }

    /**
     * Called by the arc view with a color resource; resetExerciseUi later restores the primary
     * color.
     */
    override fun onColorSelected(colorResource: Int) {
        findViewById<RelativeLayout>(R.id.canvasArc).setBackgroundColor(getColor(colorResource))
    }

    /**
     * After success with an exit request, the dialog's OK leaves the screen. Otherwise the UI is
     * reset; on success the goal meter is also reloaded.
     */
    override fun onDetachResult(success: Boolean, message: String) {
        hideProgress()
        if (success) {
            if (exitRequested) {
                showExitAfterMessageDialog(message)
            } else {
                resetExerciseUi()
                presenter.requestGoalMeter()
                showMessageDialog(activity, message, true)
            }
        } else {
            resetExerciseUi()
            showMessageDialog(activity, message, true)
        }
    }

    private fun showExitAfterMessageDialog(message: String) {
        MaterialDialog(this)
                .title(R.string.app_generic_name)
                .message(text = message)
                .cancelable(false)
                .positiveButton(R.string.ok) {
                    // onBackPressed leaves only while no exercise is running; otherwise it opens
                    // the exit warning.
                    onBackPressed()
                }
                .show()
    }

    override fun onTpNotFound() {
        hideProgress()
        showMessageDialog(activity, getString(R.string.tp_not_found), true)
    }

    /**
     * Acts only during an exercise: it stops any reconnection countdown and ends the exercise
     * through the abort dialog.
     */
    override fun onBleSwitchedOff() {
        exerciseStartRequested = false
        if (exerciseRunning) {
            if(connectionTimer != null) {
                connectionTimer?.cancel()
                connectionTimer = null
                reconnectDialog?.dismiss()
            }
            showAbortMessage(getString(R.string.ble_switched_off_aborting_warning))
            exerciseRunning = false
        }
    }

    /**
     * Acts only while Bluetooth is still enabled and an exercise runs; a switch-off is handled by
     * onBleSwitchedOff.
     */
    override fun onBleConnectionLost() {
        bleConnected = false
        if (BluetoothUtil.isBluetoothEnabled()) {
            if (exerciseRunning) {

                // Any earlier countdown and its dialog are discarded, so only one timer and dialog
                // are active.
                if(connectionTimer != null) {
                    connectionTimer?.cancel()
                    connectionTimer = null

                    if(reconnectDialog != null) {
                        if(reconnectDialog!!.isShowing) {
                            reconnectDialog?.dismiss()
                        }
                        reconnectDialog = null
                    }
                }

                reconnectDialog = createReconnectionDialog()
                reconnectDialog?.findViewById<ConsensusTextView>(R.id.connectionTimerMessage)?.text = getString(R.string.ble_reconnection_message)
                reconnectDialog?.show()

                // 20000 ms with 1000 ms ticks. Example: if the link returns before the third tick,
                // that tick sees bleConnected and calls delayStartExercise. The resulting stop
                // then restarts the exercise 500 ms later in onExerciseStopped.
                connectionTimer = object : CountDownTimer(20000, 1000) {
                    override fun onFinish() {
                        if (!bleConnected) {
                            showAbortMessage(getString(R.string.ble_switched_off_aborting_warning))
                            exerciseRunning = false
                        } else {
                            delayStartExercise()
                        }
                        reconnectDialog?.dismiss()
                        connectionTimer = null
                    }

                    override fun onTick(millisUntilFinished: Long) {
                        // The visible counter is read back from the dialog text and lowered by
                        // one, so the layout's initial text sets the displayed starting number.
                        val decrement = reconnectDialog?.findViewById<AppCompatTextView>(R.id.dialogConnectionTimer)?.text.toString().toInt() - 1
                        reconnectDialog?.findViewById<AppCompatTextView>(R.id.dialogConnectionTimer)?.text = decrement.toString()

                        if (bleConnected) {
                            delayStartExercise()
                            reconnectDialog?.dismiss()
                            connectionTimer?.cancel()
                            connectionTimer = null
                        }
                    }
                }
                connectionTimer?.start()
            }
        }
    }

    override fun onBleConnected() {
        bleConnected = true
    }

    /**
     * Same countdown as onBleConnectionLost, but it does not check whether Bluetooth is enabled,
     * and both links must be up to resume.
     */
    override fun onTibiaConnectionLost() {
        tibiaConnected = false
        if (exerciseRunning) {

            if(connectionTimer != null) {
                connectionTimer?.cancel()
                connectionTimer = null

                if(reconnectDialog != null) {
                    if(reconnectDialog!!.isShowing) {
                        reconnectDialog?.dismiss()
                    }
                    reconnectDialog = null
                }
            }


            reconnectDialog = createReconnectionDialog()
            reconnectDialog?.findViewById<ConsensusTextView>(R.id.connectionTimerMessage)?.text = getString(R.string.tibia_ble_reconnection_message)
            reconnectDialog?.show()

            connectionTimer = object : CountDownTimer(20000, 1000) {
                override fun onFinish() {
                    if (!bleConnected || !tibiaConnected) {
                        showAbortMessage(getString(R.string.ble_switched_off_aborting_warning))
                        exerciseRunning = false
                    } else {
                        delayStartExercise()
                    }
                    reconnectDialog?.dismiss()
                    connectionTimer = null
                }

                override fun onTick(millisUntilFinished: Long) {
                    val decrement = reconnectDialog?.findViewById<AppCompatTextView>(R.id.dialogConnectionTimer)?.text.toString().toInt() - 1
                    reconnectDialog?.findViewById<AppCompatTextView>(R.id.dialogConnectionTimer)?.text = decrement.toString()
                    if (bleConnected && tibiaConnected) {
                        delayStartExercise()
                        reconnectDialog?.dismiss()
                        connectionTimer?.cancel()
                        connectionTimer = null
                    }
                }
            }
            connectionTimer?.start()
        }
    }

    /**
     * During an exercise it stops the service and prepares the rollback text that
     * onExerciseStopped shows after the stop; a reason containing fallen_string selects the fallen
     * wording.
     */
    override fun onDataError(deviceType: String, reason: String) {
        if (exerciseRunning) {
            adpDetached = true
            presenter.stopRomService(activity)
            rollbackMessage = if (reason.contains(getString(R.string.fallen_string))) {
                getString(R.string.fallen_rollback_warning)
            } else {
                String.format(getString(R.string.rolling_back_message), deviceType, reason)
            }
        } else {
            // While idle only one warning is shown at a time, chosen by the same fallen_string
            // test.
            if (!fallenWarningShown) {
                if (reason.contains(getString(R.string.fallen_string))) {
                    showFallenDialog(String.format(getString(R.string.tp_device_fallen_message), deviceType))
                } else {
                    showFallenDialog(String.format(getString(R.string.tp_detached_message), deviceType))
                }
            }
        }
    }

    override fun onTibiaConnected() {
        tibiaConnected = true
    }

    override fun onConnectionDropped() {
        hideProgress()
        showMessageDialog(activity, getString(R.string.blue_ble_connection_dropped), true)
    }

    /**
     * While running, the message is shown in the abort dialog; otherwise it is handled as a save
     * result, so success marks the exercise running.
     */
    override fun onAbortResult(success: Boolean, message: String) {
        hideProgress()
        if(exerciseRunning) {
            showAbortMessage(message + getString(R.string.aborting_current_operation))
        } else {
            onSaved(success, message)
        }
    }

    /**
     * The guard is set even when a dialog is already open. OK clears adpDetached and delayedStart
     * before calling onExerciseStopped(true, ""), so the normal finish path runs with no rollback
     * or restart.
     */
    private fun showAbortMessage(message: String) {
        if(!disconnectShown) {
            MaterialDialog(this)
                    .title(R.string.app_generic_name)
                    .message(text = message)
                    .cancelable(false)
                    .positiveButton(R.string.ok) {
                        adpDetached = false
                        disconnectShown = false
                        delayedStart = false
                        onExerciseStopped(true, "")

                    }
                    .show()
        }
        disconnectShown = true
    }

    /**
     * Each call builds a fresh, non-cancelable dialog; callers fill the message and show it.
     */
    private fun createReconnectionDialog() = MaterialDialog(this).apply {
        customView(R.layout.dialog_bluetooth_reconnection_timer)
        setCancelable(false)
    }

    /**
     * A restart goes through a full stop: the flag makes the following onExerciseStopped call
     * checkDeviceAndStartRom instead of finishing.
     */
    private fun delayStartExercise() {
        delayedStart = true
        presenter.stopRomService(activity)
    }

    private fun showFallenDialog(message: String) {
        MaterialDialog(this)
                .title(R.string.app_generic_name)
                .message(text = message)
                .cancelable(false)
                .positiveButton(R.string.ok) {
                    fallenWarningShown = false
                }
                .show()
        // Set after show so that further onDataError calls are ignored until OK is pressed.
        fallenWarningShown = true
    }

    /**
     * Shares disconnectShown with showAbortMessage; OK clears the detach and restart flags and
     * resets the UI without submitting samples.
     */
    private fun showRollbackDialog(message: String) {
        if(!disconnectShown) {
            MaterialDialog(this)
                    .title(R.string.app_generic_name)
                    .message(text = message)
                    .cancelable(false)
                    .positiveButton(R.string.ok) {
                        adpDetached = false
                        disconnectShown = false
                        delayedStart = false
                        resetExerciseUi()

                    }
                    .show()
        }
        disconnectShown = true
    }

    private fun showExitWarningDialog() {
        MaterialDialog(this)
                .title(R.string.app_generic_name)
                .message(R.string.goal_meter_exit_warning)
                .cancelable(false)
                .positiveButton(R.string.logout_yes) {
                    // Leaving is deferred: the stop result reaches onExerciseStopped, which
                    // submits samples or calls onBackPressed. "No" leaves everything as it was.
                    exitRequested = true
                    presenter.stopRomService(activity)
                }
                .negativeButton(R.string.logout_no)
                .show()
    }

    private fun setupToolbar() {
        findViewById<ConsensusTextView>(R.id.screenTitle).text = getString(R.string.item_goal_meter)
        findViewById<AppCompatTextView>(R.id.sittingLiftRepetitions).visibility = View.INVISIBLE
        findViewById<CircleImageView>(R.id.ivUserProfile).visibility = View.INVISIBLE
        findViewById<AppCompatImageView>(R.id.ivBackButton).visibility = View.VISIBLE
        findViewById<AppCompatImageView>(R.id.ivBackButton).setOnClickListener {
            onBackPressed()
        }
        // The reset button only opens a confirmation dialog; the presenter is called from its OK
        // button.
        findViewById<ConsensusButton>(R.id.resetTPButton).visibility = View.VISIBLE
        findViewById<ConsensusButton>(R.id.resetTPButton).setOnClickListener {
            showResetDialog()
        }
    }

    /**
     * Gives the presenter this activity as its context.
     */
    override fun getAppContext(): Context = this
    fun getGlobalContext(): Context = applicationContext

    /**
     * While idle, the presenter is stopped before the activity closes; while running, the user
     * must confirm through showExitWarningDialog, which stops the exercise first.
     */
    override fun onBackPressed() {
        if(!exerciseRunning) {
            presenter.stop()
            super.onBackPressed()
        } else {
            showExitWarningDialog()
        }
    }

    override fun onDestroy() {
        // Cancelling the timer first prevents further ticks from touching dialogs after the
        // activity is destroyed.
        connectionTimer?.cancel()
        presenter.stop()
        super.onDestroy()
    }
}
