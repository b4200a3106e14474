/*
 * Runs the knee-to-chest exercise screen. It asks the presenter for the day's targets, starts and
 * stops ROM calibration through it, and reacts to the ExerciseView callbacks the presenter sends
 * back. Each ROMDataModel sample is clamped to -2..150 degrees, drawn on the arc view, mapped to a
 * 5-degree avatar frame and fed into a zone state machine that counts high- and low-quality
 * repetitions into exerciseData. Connection callbacks share one reconnection dialog and one
 * 20-second CountDownTimer; each either aborts the exercise or requests a stop that onSaved turns
 * into a restart. The arc reset, arc update and rep-status code read exerciseTargets with !!, so a
 * successful onTargetsLoaded must come before them.
 */
package com.lanlero.features.commonfeatures.kneetochest

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import app.ble.scan.BaseActivity
import app.ble.scan.BleScanPresenter2
import app.ble.scan.BluetoothUtil
import app.ble.scan.ExerciseContracts
import app.ble.scan.NetworkUtil
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.lanlero.features.patient.painscore.PainScoreActivity
import com.lanlero.hp.R
import com.lanlero.models.weeklygoals.DailyExerciseTargetsResponse
import com.lanlero.shared.customviews.exerciseviews.RepetitionsArcView
import com.lanlero.shared.customviews.textview.ConsensusTextView

class KneeToChestActivity : BaseActivity(), ExerciseContracts.ExerciseView {

    /**
     * Built with this screen as its view, so the presenter reports back through the ExerciseView
     * overrides below.
     */
    private val presenter: ExerciseContracts.ExercisePresenter = BleScanPresenter2(this)
    /**
     * True from a successful onValidated until a save, an abort or Bluetooth turning off. It
     * decides whether back asks before leaving and whether a disconnection opens the reconnection
     * countdown.
     */
    private var exerciseActive = false
    /**
     * The same value goes to loadDailyTargets and to every RepetitionsArcView.setData call, so the
     * targets and the arc drawing agree.
     */
    private val arcStyle = 4
    /**
     * Used as the denominator of the repetition counter. It stays 0 until targets load.
     */
    private var targetRepetitions = 0
    /**
     * Kept so onActivityResult and setPainScoreButton can reach the dialog's buttons after
     * PainScoreActivity returns.
     */
    private var painScoreDialog: com.afollestad.materialdialogs.MaterialDialog? = null

    // BLE connection state
    private var deviceConnected = true
    /**
     * Cleared by onTibiaDisconnected and set by onReconnectAllowed. The countdown started in
     * onTibiaDisconnected restarts the exercise only when this and deviceConnected are both true.
     */
    private var reconnectAllowed = true
    /**
     * At most one reconnection dialog and timer pair is live. A new disconnection cancels and
     * replaces the running pair.
     */
    private var reconnectionDialog: com.afollestad.materialdialogs.MaterialDialog? = null
    private var reconnectionTimer: android.os.CountDownTimer? = null
    private var bluetoothPending = false
    /**
     * Set by onDataError during an exercise, so that onSaved shows the rollback dialog instead of
     * the pain score dialog.
     */
    private var rollbackPending = false
    /**
     * Set by requestStopExercise. When onSaved sees it, the save becomes the first half of a
     * restart rather than the end of the session.
     */
    private var stopRequested = false
    /**
     * Set when the user confirms leaving mid-exercise. onSaved goes back after a successful save,
     * but only if no rollback is pending and no reps were counted.
     */
    private var exitRequested = false
    /**
     * Text for the rollback dialog, filled by onDataError when it flags a rollback.
     */
    private var pendingMessage = ""
    /**
     * Stops onDataError from stacking detached dialogs while idle. The dialog's OK button clears
     * it.
     */
    private var detachedDialogShown = false
    /**
     * Shared by showRollbackDialog and showAbortDialog, so only one of them is on screen at a
     * time. Only their OK buttons clear it.
     */
    private var alertShown = false

    /**
     * Holds the session's repetition totals and pain scores. resetData is called only from the
     * rollback dialog.
     */
    private var exerciseData = com.lanlero.models.exercisedata.DailyPatientsExerciseData()
    /**
     * Every handled ROM sample is appended here. The list is cleared only after a rollback.
     */
    private var romDataList = arrayListOf<com.lanlero.models.romdata.ROMDataModel>()

    // Repetition tracking
    private var lowerGoalReached = false
    private var repInProgress = false
    private var exerciseTargets: com.lanlero.models.weeklygoals.DailyExerciseTargetsResponse? = null
    /**
     * These are the session totals. Their sum becomes exerciseData.repetitions and the on-screen
     * count.
     */
    private var lowQualityReps = 0
    private var highQualityReps = 0
    /**
     * These are per-rep zone flags. keepGoingSeen and greatJobSeen record the extension side;
     * keepGoingLowSeen and greatJobHighSeen record the flexion side. resetRepState clears them
     * once a rep is counted.
     */
    private var keepGoingLowSeen = false
    private var greatJobHighSeen = false
    private var keepGoingSeen = false
    private var greatJobSeen = false
    /**
     * 0 means no flexion sample yet in this rep. The first flexion sample sets 1. A later flexion
     * sample, once an extension flag is set, sets 2, and that triggers counting.
     */
    private var repStage = 0
    private var secondaryStage = 0

    /**
     * The presenter is attached before targets are requested. The targets arrive later in
     * onTargetsLoaded, which fills the week, counter and arc.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exercise_knee_to_chest)

        setupToolbar()
        setupStartStopButton()
        presenter.attachActivity(currentActivity())
        showProgress(false)

        // Load daily targets for this exercise
        presenter.loadDailyTargets(arcStyle)
    }

    /**
     * Each click disables the button for one second, so a double tap cannot send two start or stop
     * requests. The re-enable is posted to the current thread's looper.
     */
    private fun setupStartStopButton() {
        findViewById<AppCompatButton>(R.id.startStopSLExercise).setOnClickListener {
            val avoidMultiClick = findViewById<AppCompatButton>(R.id.startStopSLExercise)
            avoidMultiClick.isEnabled = false
            Handler().postDelayed({
                val multiClick = findViewById<AppCompatButton>(R.id.startStopSLExercise)
                multiClick.isEnabled = true
            }, 1000)
            toggleExercise()
        }
    }

    /**
     * Restores the idle screen: Start label, blank angle and status, "0 of target" counter, first
     * avatar frame, an arc drawn with -90 as range start and no sample, and every rep flag and
     * total zeroed.
     */
    private fun resetExerciseView() {
        resetRepState()
        findViewById<AppCompatButton>(R.id.startStopSLExercise).text =
            getString(R.string.start)

        findViewById<ConsensusTextView>(R.id.inclinationAngle).text =
            getString(R.string.blank_inclination)

        findViewById<ConsensusTextView>(R.id.textStatus).text = ""
     findViewById<ConsensusTextView>(R.id.dialogRepetitionsCount).text =
           String.format(getString(R.string.exercise_string), 0, targetRepetitions)
        findViewById<AppCompatImageView>(R.id.avatarProgressImage)
            .setImageResource(R.mipmap.knee_to_chest_0)
        findViewById<RepetitionsArcView>(R.id.repetitionsArcView).apply {
            setData(
                exerciseTargets?.result?.lowQualityExtension!!,
                exerciseTargets?.result?.highQualityExtension!!,
                exerciseTargets?.result?.lowQualityFlexion!!,
                exerciseTargets?.result?.highQualityFlexion!!,
                -90,
                arcStyle,
                null
            )
        }
        findViewById<RelativeLayout>(R.id.canvasArc).setBackgroundColor(getColor(R.color.color_primary))
        lowerGoalReached = false
        repInProgress = false
        secondaryStage = 0
        // Unlike resetRepState, this also zeroes the quality totals. Calling it mid-exercise would
        // restart the count from 0, although exerciseData keeps its last values.
        lowQualityReps = 0
        highQualityReps = 0
        keepGoingLowSeen = false
        greatJobHighSeen = false
        keepGoingSeen = false
        greatJobSeen = false
        repStage = 0
    }


    /**
     * Checks the network first, then Bluetooth. If Bluetooth is off, it asks to enable it and
     * returns without starting, so the user clicks again.
     */
    private fun toggleExercise() {
        if (!NetworkUtil.INSTANCE.isNetworkAvailable(currentActivity())) {
            hideProgress()
            showMessageDialog(currentActivity(), getString(R.string.lost_internet_connection), true)
            return
        }
        if (!BluetoothUtil.isBluetoothEnabled()) {
            bluetoothPending = false
            BluetoothUtil.requestEnable(currentActivity())
            return
        }
        showProgress(true)
        // The button label picks the direction. Text equal to "start", ignoring case, starts
        // calibration; any other text stops it.
        if (findViewById<AppCompatButton>(R.id.startStopSLExercise).text.toString()
                .equals("start", true)
        ) {
            presenter.startRomCalibration(currentActivity())
        } else {
            presenter.stopRomCalibration(currentActivity())
        }
    }

    // ---------------------------------------------------------------------------
    // ExerciseView callbacks
    // ---------------------------------------------------------------------------

    override fun onTargetsLoaded(success: Boolean, result: DailyExerciseTargetsResponse?, message: String) {
        // On success, stores the targets that the arc and rep-status code read later. It then
        // shows the week, sets the "0 of target" counter and draws the empty arc with -90 as range
        // start.
        hideProgress()
        if (success) {
            exerciseTargets = result
            findViewById<ConsensusTextView>(R.id.weekInformation).text =
                "WEEK ${result?.result?.weekName}"
            // !! throws if the response carries no targeted repetition count.
            targetRepetitions = result?.result?.targetedRepetions!!
            findViewById<ConsensusTextView>(R.id.dialogRepetitionsCount).text =
                String.format(getString(R.string.exercise_string), 0, targetRepetitions)
            findViewById<RepetitionsArcView>(R.id.repetitionsArcView).setData(
                result?.result?.lowQualityExtension!!,
                result?.result?.highQualityExtension!!,
                result?.result?.lowQualityFlexion!!,
                result?.result?.highQualityFlexion!!,
                -90,
                arcStyle,
                null
            )
        } else {
            showMessageDialog(currentActivity(), message, true)
        }
    }

    override fun onRomDataLoaded(romData: com.lanlero.models.romdata.ROMDataModel) {
        // Every sample goes straight to handleRomData, which needs exerciseTargets to be set.
        handleRomData(romData)
    }

    /**
     * Success flips the button to Stop and marks the exercise active. Failure only shows the
     * message.
     */
    override fun onValidated(success: Boolean, message: String) {
        hideProgress()
        if (success) {
            findViewById<AppCompatButton>(R.id.startStopSLExercise).text = getString(R.string.stop)
            exerciseActive = true
        } else {
            showMessageDialog(currentActivity(), message, true)
        }
    }

    /**
     * While exercising, the message plus the aborting text opens the abort dialog with the reps
     * counted so far. When idle, the result is handled exactly like onValidated.
     */
    override fun onAbortResult(success: Boolean, message: String) {
        hideProgress()
        if (exerciseActive) {
            val capturedReps = exerciseData.repetitions
            showAbortDialog(message + getString(R.string.aborting_current_operation), capturedReps)
        } else {
            onValidated(success, message)
        }
    }

    /**
     * When stopRequested is set, the save is followed by a new startRomCalibration and nothing
     * else runs. exerciseActive stays true and the rep totals are kept across the restart.
     */
    override fun onSaved(success: Boolean, message: String) {

        // A stop requested after reconnection starts the exercise again
        if (stopRequested) {
            // The restart runs 500 ms after the save. stopRequested is cleared inside the delayed
            // block, so it stays set during the wait.
            Handler().postDelayed({
            presenter.startRomCalibration(currentActivity())
                stopRequested = false
            }, 500)
            return
        }

        exerciseActive = false
        // Read before resetExerciseView zeroes the rep totals. The branch below decides by the
        // session's count.
        val repetitionCount = exerciseData.repetitions
        resetExerciseView()
        hideProgress()

        if (success) {
            findViewById<AppCompatButton>(R.id.startStopSLExercise).text =
                getString(R.string.start)
            // A pending rollback wins, then any counted reps, then a confirmed exit. For example,
            // an exit with 3 reps opens the pain score dialog, whose buttons finish the activity.
            when {
                rollbackPending -> showRollbackDialog(pendingMessage)
                repetitionCount > 0 -> showPainScoreDialog()
                exitRequested -> onBackPressed()
                else -> resetExerciseView()
            }
        } else {
            showMessageDialog(currentActivity(), message, true)
        }
    }

    /**
     * Submit starts disabled, and setPainScoreButton enables it once both score buttons show a
     * score. Submit and Cancel both dismiss and finish the screen.
     */
    private fun showPainScoreDialog() {
        painScoreDialog = MaterialDialog(this).customView(R.layout.dialog_pain_score)
        painScoreDialog?.setCancelable(false)
        painScoreDialog?.findViewById<AppCompatButton>(R.id.painScoreSubmit)?.isEnabled = false
        painScoreDialog?.apply {
            findViewById<AppCompatButton>(R.id.painScoreSubmit).setOnClickListener { dismiss();finish() }
            findViewById<AppCompatButton>(R.id.painScoreCancel).setOnClickListener { dismiss(); finish()}
            // The two score buttons open PainScoreActivity with request codes 2001 for the
            // beginning score and 2002 for the finishing score. onActivityResult maps them back.
            findViewById<AppCompatButton>(R.id.paineScoreOne).setOnClickListener {
                startActivityForResult(
                    Intent(
                        this@KneeToChestActivity,
                        PainScoreActivity::class.java
                    ).apply {
                        putExtra(
                            "painScoreFor",
                            "KneeToChest"
                        )
                    }, 2001
                )
            }
            findViewById<AppCompatButton>(R.id.paineScoreTwo).setOnClickListener {
                startActivityForResult(
                    Intent(
                        this@KneeToChestActivity,
                        PainScoreActivity::class.java
                    ).apply { putExtra("painScoreFor", "KneeToChest") }, 2002
                )
            }
            show()
        }
    }

    override fun onError(message: String) {
        hideProgress()
        showErrorDialog(currentActivity(), message)
    }

    override fun getAppContext(): Context = this

    fun getGlobalContext(): Context = applicationContext

    // ---------------------------------------------------------------------------
    // ROM data handling
    // ---------------------------------------------------------------------------

    private fun resetRepState() {
        // Clears only the per-rep flags and stages. The quality totals survive, so this runs after
        // each counted rep.
        greatJobHighSeen = false
        greatJobSeen = false
        keepGoingSeen = false
        keepGoingLowSeen = false
        repInProgress = false
        lowerGoalReached = false
        repStage = 0
        secondaryStage = 0
    }

    /**
     * Redraws the arc from the four targets and the clamped angle as range start, and passes the
     * raw sample along.
     */
    private fun updateRepetitionsArc(romData: com.lanlero.models.romdata.ROMDataModel, rangeStart: Int) {
        findViewById<RepetitionsArcView>(R.id.repetitionsArcView).setData(
            exerciseTargets?.result?.lowQualityExtension!!,
            exerciseTargets?.result?.highQualityExtension!!,
            exerciseTargets?.result?.lowQualityFlexion!!,
            exerciseTargets?.result?.highQualityFlexion!!,
            rangeStart,
            arcStyle, romData
        )
    }

    private fun handleRomData(romData: com.lanlero.models.romdata.ROMDataModel) {


        // Clamps the angle: anything from 151 up becomes 150, and anything below -2 becomes -2. So
        // 200 gives 150, -7 gives -2 and 42 stays 42. The clamped value drives the arc, the avatar
        // and the rep state machine.
        var rangeStart = romData.romAngle
        if ((151 <= romData.romAngle) && (255 >= romData.romAngle)) {
            rangeStart = 150
        }else {
            if(romData.romAngle>255){
                rangeStart=150
            }else if (romData.romAngle < -2) {
                rangeStart = -2
            }
        }
        updateRepetitionsArc(romData,rangeStart)
        // Each 5-degree band picks one avatar frame. 0..5 holds six values, so 5 shows the 0_5
        // frame and 6 shows the 5_10 frame.
        when (rangeStart) {

            -5, -4, -3, -2, -1 -> findViewById<AppCompatImageView>(R.id.avatarProgressImage).setImageResource(
                R.mipmap.knee_to_chest)

            0, 1, 2, 3, 4, 5 -> findViewById<AppCompatImageView>(R.id.avatarProgressImage).setImageResource(
                R.mipmap.knee_to_chest_0_5)

            6, 7, 8, 9, 10 -> findViewById<AppCompatImageView>(R.id.avatarProgressImage).setImageResource(
                R.mipmap.knee_to_chest_5_10)

            11, 12, 13, 14, 15 -> findViewById<AppCompatImageView>(R.id.avatarProgressImage).setImageResource(
                R.mipmap.knee_to_chest_10_15)

            16, 17, 18, 19, 20 -> findViewById<AppCompatImageView>(R.id.avatarProgressImage).setImageResource(
                R.mipmap.knee_to_chest_15_20)

            21, 22, 23, 24, 25 -> findViewById<AppCompatImageView>(R.id.avatarProgressImage).setImageResource(
                R.mipmap.knee_to_chest_20_25)

            26, 27, 28, 29, 30 -> findViewById<AppCompatImageView>(R.id.avatarProgressImage).setImageResource(
                R.mipmap.knee_to_chest_25_30)

            31, 32, 33, 34, 35 -> findViewById<AppCompatImageView>(R.id.avatarProgressImage).setImageResource(
                R.mipmap.knee_to_chest_30_35)

            36, 37, 38, 39, 40 -> findViewById<AppCompatImageView>(R.id.avatarProgressImage).setImageResource(
                R.mipmap.knee_to_chest_35_40)

            41, 42, 43, 44, 45 -> findViewById<AppCompatImageView>(R.id.avatarProgressImage).setImageResource(
                R.mipmap.knee_to_chest_40_45)

            46, 47, 48, 49, 50 -> findViewById<AppCompatImageView>(R.id.avatarProgressImage).setImageResource(
                R.mipmap.knee_to_chest_45_50)

            51, 52, 53, 54, 55 -> findViewById<AppCompatImageView>(R.id.avatarProgressImage).setImageResource(
                R.mipmap.knee_to_chest_50_55)

            56, 57, 58, 59, 60 -> findViewById<AppCompatImageView>(R.id.avatarProgressImage).setImageResource(
                R.mipmap.knee_to_chest_55_60)

            61, 62, 63, 64, 65 -> findViewById<AppCompatImageView>(R.id.avatarProgressImage).setImageResource(
                R.mipmap.knee_to_chest_60_65)

            66, 67, 68, 69, 70 -> findViewById<AppCompatImageView>(R.id.avatarProgressImage).setImageResource(
                R.mipmap.knee_to_chest_65_70)

            71, 72, 73, 74, 75 -> findViewById<AppCompatImageView>(R.id.avatarProgressImage).setImageResource(
                R.mipmap.knee_to_chest_70_75)

            76, 77, 78, 79, 80 -> findViewById<AppCompatImageView>(R.id.avatarProgressImage).setImageResource(
                R.mipmap.knee_to_chest_75_80)

            81, 82, 83, 84, 85 -> findViewById<AppCompatImageView>(R.id.avatarProgressImage).setImageResource(
                R.mipmap.knee_to_chest_80_85)

            86, 87, 88, 89, 90 -> findViewById<AppCompatImageView>(R.id.avatarProgressImage).setImageResource(
                R.mipmap.knee_to_chest_85_90)

            91, 92, 93, 94, 95 -> findViewById<AppCompatImageView>(R.id.avatarProgressImage).setImageResource(
                R.mipmap.knee_to_chest_90_95)

            96, 97, 98, 99, 100 -> findViewById<AppCompatImageView>(R.id.avatarProgressImage).setImageResource(
                R.mipmap.knee_to_chest_95_100)

            101, 102, 103, 104, 105 -> findViewById<AppCompatImageView>(R.id.avatarProgressImage).setImageResource(
                R.mipmap.knee_to_chest_100_105)

            106, 107, 108, 109, 110 -> findViewById<AppCompatImageView>(R.id.avatarProgressImage).setImageResource(
                R.mipmap.knee_to_chest_105_110)

            111, 112, 113, 114, 115 -> findViewById<AppCompatImageView>(R.id.avatarProgressImage).setImageResource(
                R.mipmap.knee_to_chest_110_115)

            116, 117, 118, 119, 120 -> findViewById<AppCompatImageView>(R.id.avatarProgressImage).setImageResource(
                R.mipmap.knee_to_chest_115_120)

            121, 122, 123, 124, 125 -> findViewById<AppCompatImageView>(R.id.avatarProgressImage).setImageResource(
                R.mipmap.knee_to_chest_120_125)

            126, 127, 128, 129, 130 -> findViewById<AppCompatImageView>(R.id.avatarProgressImage).setImageResource(
                R.mipmap.knee_to_chest_125_130)

            131, 132, 133, 134, 135 -> findViewById<AppCompatImageView>(R.id.avatarProgressImage).setImageResource(
               R.mipmap.knee_to_chest_130_135)

            136, 137, 138, 139, 140 -> findViewById<AppCompatImageView>(R.id.avatarProgressImage).setImageResource(
                R.mipmap.knee_to_chest_135_140)

            141, 142, 143, 144, 145 -> findViewById<AppCompatImageView>(R.id.avatarProgressImage).setImageResource(
               R.mipmap.knee_to_chest_140_145)

            146, 147, 148, 149, 150 -> findViewById<AppCompatImageView>(R.id.avatarProgressImage).setImageResource(
               R.mipmap.knee_to_chest_145_150)



            }


        // Rep counting uses the same clamped angle. The raw sample is stored afterwards.
        updateRepStatus(rangeStart)
        romDataList.add(romData)
    }

    private fun updateRepStatus(dialogRange: Int) {
        // Splits the angle into five bands, taking highExt < lowExt < lowFlx < highFlx. At or
        // below highExt is extension Great job, up to lowExt is extension Keep going, strictly
        // between lowExt and lowFlx is neutral, from lowFlx to below highFlx is flexion Keep
        // going, and highFlx or more is flexion Great job.
        val lowExt = exerciseTargets?.result?.lowQualityExtension!!
        val highExt = exerciseTargets?.result?.highQualityExtension!!
        val lowFlx = exerciseTargets?.result?.lowQualityFlexion!!
        val highFlx = exerciseTargets?.result?.highQualityFlexion!!
        findViewById<ConsensusTextView>(R.id.inclinationAngle).text = dialogRange.toString() + "°"

        // The neutral band returns before the counting block. repStage changes only in the two
        // flexion bands, so a rep is counted on a flexion sample.
        if (((lowExt + 1) <= dialogRange) && ((lowFlx - 1) >= dialogRange)) {
            // Between the extension and flexion goals: nothing to report
            findViewById<RelativeLayout>(R.id.canvasArc).setBackgroundColor(getColor(R.color.color_primary))
            findViewById<ConsensusTextView>(R.id.textStatus).text = ""
            return

        } else if (((highExt + 1) <= dialogRange) && (lowExt >= dialogRange)) {
            // Extension "Keep going" zone
            lowerGoalReached = true
            keepGoingSeen = true
            findViewById<RelativeLayout>(R.id.canvasArc).setBackgroundColor(getColor(R.color.color_primary))
            findViewById<ConsensusTextView>(R.id.textStatus).text = getString(R.string.keep_going)

        } else if (dialogRange <= highExt) {
            // Extension "Great job!" zone
            findViewById<RelativeLayout>(R.id.canvasArc).setBackgroundColor(getColor(R.color.goallayout))
            findViewById<ConsensusTextView>(R.id.textStatus).text = getString(R.string.greate_job)
            lowerGoalReached = true
            greatJobSeen = true

        } else if (dialogRange >= highFlx) {
            // Flexion "Great job!" zone
            repInProgress = true
            greatJobHighSeen = true
            findViewById<RelativeLayout>(R.id.canvasArc).setBackgroundColor(getColor(R.color.goallayout))
            findViewById<ConsensusTextView>(R.id.textStatus).setText(R.string.greate_job)
            // Once flexion Keep going was seen in this rep, Great job samples leave repStage
            // alone. Only later Keep going samples can advance it.
            if (!keepGoingLowSeen) {
                if (repStage == 0) {
                    repStage = 1
                } else if (keepGoingSeen || greatJobSeen) {
                    repStage = 2
                }
            }

        } else if ((lowFlx <= dialogRange) && (dialogRange < highFlx)) {
            // Flexion "Keep going" zone
            repInProgress = true
            keepGoingLowSeen = true
            findViewById<RelativeLayout>(R.id.canvasArc).setBackgroundColor(getColor(R.color.color_primary))
            findViewById<ConsensusTextView>(R.id.textStatus).setText(R.string.keep_going)
            // The first flexion sample of a rep always sets stage 1, even when an extension flag
            // is already set. A second flexion sample is needed to reach 2.
            if (repStage == 0) {
                repStage = 1
            } else if (keepGoingSeen || greatJobSeen) {
                repStage = 2
            }
        }

        // A repetition is complete: count it by quality
        if (repStage == 2) {

            // Example with highExt 5, lowExt 15, lowFlx 60 and highFlx 90. Samples 3, 95, 96 set
            // greatJobSeen, then stage 1, then stage 2, and count as high quality. Samples 10, 70,
            // 75 set keepGoingSeen, then stage 1 with keepGoingLowSeen, then stage 2, and count as
            // low quality.
            if (greatJobHighSeen && greatJobSeen) {
                // High quality: "Great job!" reached in both directions
                highQualityReps++
                findViewById<ConsensusTextView>(R.id.textStatus).text = getString(R.string.outstanding_reps)
                resetRepState()
            } else if ((keepGoingSeen && keepGoingLowSeen) ||
                (keepGoingSeen && greatJobHighSeen) ||
                (greatJobSeen && keepGoingLowSeen)
            ) {
                // Low quality: at least one direction only reached "Keep going"
                findViewById<ConsensusTextView>(R.id.textStatus).text = getString(R.string.rep_complete)
                lowQualityReps++
                resetRepState()
            }

            // exerciseData changes only when a rep completes. The abort and save paths read
            // exerciseData.repetitions to decide on the pain score dialog.
            exerciseData.repetitions = highQualityReps + lowQualityReps
            exerciseData.highQualityRepetitions = highQualityReps
            exerciseData.lowQualityRepetitions = lowQualityReps
            val repCount = highQualityReps + lowQualityReps

            findViewById<ConsensusTextView>(R.id.dialogRepetitionsCount).text =
                String.format(getString(R.string.exercise_string), repCount, targetRepetitions)
        }
        Log.i("ArcView", "High count: $highQualityReps , low count: $lowQualityReps")
    }



    // ---------------------------------------------------------------------------
    // Activity result (PainScoreActivity returns score)
    // ---------------------------------------------------------------------------

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only RESULT_OK is handled. Code 2001 stores the beginning score and 2002 the finishing
        // score, then the matching dialog button is relabelled. A result without a PainScore extra
        // reads as 0.
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                2001 -> {
                    val score = data?.getIntExtra("PainScore", 0)!!
                    exerciseData.beginningPainScore = score
                    setPainScoreButton(
                        painScoreDialog?.findViewById<AppCompatButton>(R.id.paineScoreOne)!!,
                        score
                    )
                }
                2002 -> {
                    val score = data?.getIntExtra("PainScore", 0)!!
                    exerciseData.finishingPainScore = score
                    setPainScoreButton(
                        painScoreDialog?.findViewById<AppCompatButton>(R.id.paineScoreTwo)!!,
                        score
                    )
                }
            }
        }
    }

    /**
     * Scores share labels in pairs (0-1, 2-3, 4-5, 6-7, 8-9), with 10 alone, and each score has
     * its own colour. A value outside 0..10 leaves the button unchanged, but the Submit check
     * below still runs.
     */
    private fun setPainScoreButton(button: AppCompatButton, score: Int) {
        when (score) {
            0 -> {
                button.setTextColor(ContextCompat.getColor(this, R.color.zero_painScore))
                button.text = getString(R.string.label_nopain)
            }
            1 -> {
                button.setTextColor(ContextCompat.getColor(this, R.color.one_painScore))
                button.text = getString(R.string.label_nopain)
            }
            2 -> {
                button.setTextColor(ContextCompat.getColor(this, R.color.two_painScore))
                button.text = getString(R.string.label_leastPain)
            }
            3 -> {
                button.setTextColor(ContextCompat.getColor(this, R.color.three_painScore))
                button.text = getString(R.string.label_leastPain)
            }
            4 -> {
                button.setTextColor(ContextCompat.getColor(this, R.color.four_painScore))
                button.text = getString(R.string.label_mildPain)
            }
            5 -> {
                button.setTextColor(ContextCompat.getColor(this, R.color.five_painScore))
                button.text = getString(R.string.label_mildPain)
            }
            6 -> {
                button.setTextColor(ContextCompat.getColor(this, R.color.six_painScore))
                button.text = getString(R.string.label_moderatePain)
            }
            7 -> {
                button.setTextColor(ContextCompat.getColor(this, R.color.seven_painScore))
                button.text = getString(R.string.label_moderatePain)
            }
            8 -> {
                button.setTextColor(ContextCompat.getColor(this, R.color.eight_painScore))
                button.text = getString(R.string.label_severePain)
            }
            9 -> {
                button.setTextColor(ContextCompat.getColor(this, R.color.nine_painScore))
                button.text = getString(R.string.label_severePain)
            }
            10 -> {
                button.setTextColor(ContextCompat.getColor(this, R.color.ten_painScore))
                button.text = getString(R.string.label_excrustiatingPain)
            }
        }
        // A button counts as scored once its text no longer equals "Select Pain Score", ignoring
        // case. Submit is enabled only when both buttons are scored, and it is never disabled
        // again here.
        val beginningValid = !painScoreDialog?.findViewById<AppCompatButton>(R.id.paineScoreOne)?.text?.toString()
            .equals("Select Pain Score", ignoreCase = true)
        val finishingValid = !painScoreDialog?.findViewById<AppCompatButton>(R.id.paineScoreTwo)?.text?.toString()
            .equals("Select Pain Score", ignoreCase = true)
        if (beginningValid && finishingValid) {
            painScoreDialog?.findViewById<AppCompatButton>(R.id.painScoreSubmit)?.isEnabled = true
        }
    }

    // ---------------------------------------------------------------------------
    // BLE / connection callbacks
    // ---------------------------------------------------------------------------

    override fun onTpNotFound() {
        hideProgress()
        showMessageDialog(currentActivity(), getString(R.string.tp_not_found), true)
    }

    /**
     * Any running countdown is cancelled first, so its onFinish cannot raise a second abort. The
     * abort dialog then carries the reps counted so far.
     */
    override fun onBluetoothOff() {
        bluetoothPending = false
        if (exerciseActive) {
            if (reconnectionTimer != null) {
                reconnectionTimer?.cancel()
                reconnectionTimer = null
                reconnectionDialog?.dismiss()
            }
            val repetitionCount = exerciseData.repetitions
            showAbortDialog(getString(R.string.ble_switched_off_aborting_warning), repetitionCount)
            exerciseActive = false
        }
    }

    /**
     * Returns early when Bluetooth itself is off. During an exercise, it replaces any running
     * countdown with a fresh dialog and a 20-second timer that ticks every second.
     */
    override fun onDeviceDisconnected() {
        deviceConnected = false
        if (!BluetoothUtil.isBluetoothEnabled()) return
        if (exerciseActive) {
            if (reconnectionTimer != null) {
                reconnectionTimer?.cancel()
                reconnectionTimer = null
                reconnectionDialog?.let { if (it.isShowing) it.dismiss(); reconnectionDialog = null }
            }
            reconnectionDialog = createReconnectionDialog()
                .apply { findViewById<ConsensusTextView>(R.id.connectionTimerMessage)?.text = getString(R.string.ble_reconnection_message) }
            reconnectionDialog?.show()
            reconnectionTimer = object : CountDownTimer(20000, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    // The shown number is parsed back from the dialog text and decremented, so
                    // that text must always hold an integer. The layout's initial text sets the
                    // starting value.
                    val timer = reconnectionDialog?.findViewById<AppCompatTextView>(
                        R.id.dialogConnectionTimer
                    )?.text.toString().toInt()
                    reconnectionDialog?.findViewById<AppCompatTextView>(R.id.dialogConnectionTimer)?.text =
                        (timer - 1).toString()
                    // If onDeviceConnected fired during the wait, the exercise is stopped and
                    // restarted via requestStopExercise, and the countdown ends early.
                    if (deviceConnected) {
                        requestStopExercise()
                        reconnectionDialog?.dismiss()
                        reconnectionTimer?.cancel()
                        reconnectionTimer = null
                    }
                }

                // After 20 seconds with no reconnection, the exercise is aborted with the reps so
                // far. If the device is back at that moment, the exercise is restarted instead.
                override fun onFinish() {
                    if (!deviceConnected) {
                        val repetitionCount = exerciseData.repetitions
                        showAbortDialog(
                            getString(R.string.ble_switched_off_aborting_warning),
                            repetitionCount
                        )
                        exerciseActive = false
                    } else {
                        // Device is back: stop and start the exercise again
                        requestStopExercise()
                    }
                    reconnectionDialog?.dismiss()
                    reconnectionTimer = null
                }
            }
            reconnectionTimer?.start()
        }
    }

    /**
     * When idle, a dropped connection is reported in a dialog. During an exercise, only the
     * progress indicator is hidden.
     */
    override fun onConnectionDropped() {
        hideProgress()
        if (!exerciseActive) {
            showMessageDialog(currentActivity(), getString(R.string.blue_ble_connection_dropped), true)
        }
    }

    override fun onDataError(deviceType: String, errorMessage: String) {
        // During an exercise, calibration is stopped and a rollback is flagged, so onSaved shows
        // pendingMessage. The fallen variant is chosen when errorMessage contains the
        // fallen_string text.
        if (exerciseActive) {
            rollbackPending = true
            presenter.stopRomCalibration(currentActivity())
            pendingMessage = if (errorMessage.contains(getString(R.string.fallen_string))) {
                getString(R.string.fallen_rollback_warning)
            } else {
                String.format(getString(R.string.rolling_back_message), deviceType, errorMessage)
            }
        } else if (!detachedDialogShown) {
            val msg = if (errorMessage.contains(getString(R.string.fallen_string))) {
                String.format(getString(R.string.tp_device_fallen_message), deviceType)
            } else {
                String.format(getString(R.string.tp_detached_message), deviceType)
            }
            showDetachedDialog(msg)
        }
    }

    override fun onWarning(message: String) {
        hideProgress()
        showMessageDialog(currentActivity(), message, true)
    }

    override fun onDeviceConnected() {
        deviceConnected = true
    }

    /**
     * Uses the same countdown as onDeviceDisconnected with its own message. Unlike it, this does
     * not check Bluetooth state, and a restart needs both deviceConnected and reconnectAllowed.
     */
    override fun onTibiaDisconnected() {
        reconnectAllowed = false
        if (exerciseActive) {
            if (reconnectionTimer != null) {
                reconnectionTimer?.cancel()
                reconnectionTimer = null
                reconnectionDialog?.let { if (it.isShowing) it.dismiss(); reconnectionDialog = null }
            }
            reconnectionDialog = createReconnectionDialog().apply {
                findViewById<ConsensusTextView>(R.id.connectionTimerMessage)?.text =
                    getString(R.string.tibia_ble_reconnection_message)
            }
            reconnectionDialog?.show()
            reconnectionTimer = object : CountDownTimer(20000, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    val timer = reconnectionDialog?.findViewById<AppCompatTextView>(
                        R.id.dialogConnectionTimer
                    )?.text.toString().toInt()
                    reconnectionDialog?.findViewById<AppCompatTextView>(R.id.dialogConnectionTimer)?.text =
                        (timer - 1).toString()
                    if (deviceConnected && reconnectAllowed) {
                        requestStopExercise()
                        reconnectionDialog?.dismiss()
                        reconnectionTimer?.cancel()
                        reconnectionTimer = null
                    }
                }

                override fun onFinish() {
                    if (!deviceConnected || !reconnectAllowed) {
                        val repetitionCount = exerciseData.repetitions
                        showAbortDialog(
                            getString(R.string.ble_switched_off_aborting_warning),
                            repetitionCount
                        )
                        exerciseActive = false
                    } else {
                        requestStopExercise()
                    }
                    reconnectionDialog?.dismiss()
                    reconnectionTimer = null
                }
            }
            reconnectionTimer?.start()
        }
    }

    override fun onReconnectAllowed() {
        reconnectAllowed = true
    }

    // ---------------------------------------------------------------------------
    // Dialog helpers
    // ---------------------------------------------------------------------------

    private fun showRollbackDialog(message: String) {
        // alertShown is set even when this dialog is skipped. A rollback arriving while an abort
        // dialog is up gets no dialog of its own. OK clears the flags, resets the screen and
        // discards the samples and session data.
        if (!alertShown) {
            MaterialDialog(this)
                .title(R.string.app_generic_name)
                .message(text = message)
                .cancelable(false)
                .positiveButton(R.string.ok) {
                    rollbackPending = false
                    alertShown = false
                    resetExerciseView()
                    romDataList.clear()
                    exerciseData.resetData()
                }
                .show()
        }
        alertShown = true
    }

    private fun showAbortDialog(message: String, capturedRepCount: Int) {
        // The rep count is fixed when the dialog is built, not when OK is pressed. OK opens the
        // pain score dialog if that count is above 0; otherwise it resets the screen.
        if (!alertShown) {
            MaterialDialog(this)
                .title(R.string.app_generic_name)
                .message(text = message)
                .cancelable(false)
                .positiveButton(R.string.ok) {
                    rollbackPending = false
                    alertShown = false
                    if (capturedRepCount > 0) showPainScoreDialog() else resetExerciseView()
                }
                .show()
        }
        alertShown = true
    }

    private fun showDetachedDialog(message: String) {
        MaterialDialog(this)
            .title(R.string.app_generic_name)
            .message(text = message)
            .cancelable(false)
            .positiveButton(R.string.ok) { detachedDialogShown = false }
            .show()
        // Set after show, so a second idle data error before OK shows no further dialog.
        detachedDialogShown = true
    }

    /**
     * The dialog cannot be cancelled, so only the countdown code closes it.
     */
    private fun createReconnectionDialog(): MaterialDialog =
        MaterialDialog(this)
            .customView(R.layout.dialog_bluetooth_reconnection_timer)
            .apply { setCancelable(false) }

    // Stops the exercise; onSaved() then starts it again.
    private fun requestStopExercise() {
        // stopRequested is cleared only inside the restart that onSaved posts.
        stopRequested = true
        presenter.stopRomCalibration(currentActivity())
    }

    /**
     * Yes sets exitRequested and stops calibration, so onSaved decides whether to go back. No just
     * closes the dialog.
     */
    private fun showExitDialog() {
        MaterialDialog(this)
            .title(R.string.app_generic_name)
            .message(R.string.exercise_exit_warning)
            .cancelable(false)
            .positiveButton(R.string.logout_yes) {
                exitRequested = true
                presenter.stopRomCalibration(currentActivity())
            }
            .negativeButton(R.string.logout_no)
            .show()
    }

    // ---------------------------------------------------------------------------
    // Toolbar
    // ---------------------------------------------------------------------------

    private fun setupToolbar() {
        findViewById<ConsensusTextView>(R.id.screenTitle).text =     getString(R.string.label_knee_to_chest)

        findViewById<de.hdodenhof.circleimageview.CircleImageView>(R.id.ivUserProfile).visibility = View.INVISIBLE
        findViewById<androidx.appcompat.widget.AppCompatImageView>(R.id.ivBackButton).visibility = View.VISIBLE
        // The back arrow goes through onBackPressed, so the exit confirmation also applies there.
        findViewById<androidx.appcompat.widget.AppCompatImageView>(R.id.ivBackButton).setOnClickListener { onBackPressed() }
    }

    // ---------------------------------------------------------------------------
    // Lifecycle
    // ---------------------------------------------------------------------------

    override fun onDestroy() {
        // Cancels any countdown so its ticks cannot touch dialogs after the activity is gone.
        reconnectionTimer?.cancel()
        super.onDestroy()
    }

    /**
     * When idle, stops the presenter and leaves. When active, asks first through showExitDialog.
     */
    override fun onBackPressed() {
        if (!exerciseActive) {
            presenter.stop()
            super.onBackPressed()
        } else {
            showExitDialog()
        }
    }
}
