/*
 * Runs a heel-slide exercise session. It loads the day's targets and angle thresholds, starts and
 * stops a ROM scan through the presenter, and turns each angle sample into an avatar frame, a
 * status message and high- or low-quality repetition counts. The presenter reports back through
 * the DailyTargetsView callbacks. onTargetsLoaded must succeed before any sample arrives, because
 * the sample handlers read the thresholds with !!. Bluetooth loss, reconnection and fallen or
 * detached sensors are handled with countdown and alert dialogs that share the connected,
 * reconnectEnabled, exitRequested and alertShown flags.
 */
package com.lanlero.features.commonfeatures.heelslideexercise

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.lanlero.features.patient.painscore.PainScoreActivity
import com.lanlero.hp.R
import com.lanlero.models.exercisedata.DailyPatientsExerciseData
import com.lanlero.models.romdata.ROMDataModel
import com.lanlero.models.weeklygoals.DailyExerciseTargetsResponse
import com.lanlero.shared.customviews.exerciseviews.HeelSlideQOSAlertsView
import com.lanlero.shared.customviews.exerciseviews.HeelSlideView
import com.lanlero.shared.customviews.textview.ConsensusTextView
import de.hdodenhof.circleimageview.CircleImageView
import app.ble.scan.BaseActivity
import app.ble.scan.BleScanPresenter
import app.ble.scan.BluetoothUtil
import app.ble.scan.DailyTargetsContracts.DailyTargetsPresenter
import app.ble.scan.DailyTargetsContracts.DailyTargetsView
import app.ble.scan.NetworkUtil

class HeelSlideActivity : BaseActivity(), DailyTargetsView {
    /**
     * Second argument to exercise_string in the repetition text; it stays 0 until targets load.
     */
    private var targetRepetitions = 0
    /**
     * Holds the four thresholds that updateRomView, updateRepStatus and resetExercise read with
     * !!. Each of those throws until a successful load has stored a response with all four set.
     */
    private var targetsResponse: DailyExerciseTargetsResponse? = null
    private var painScoreDialog: MaterialDialog? = null
    /**
     * Set true only in onStartResult and cleared by a stop, an abort or Bluetooth going off; the
     * Bluetooth, fallen-device and back-press handlers branch on it.
     */
    private var exerciseRunning = false
    /**
     * Keeps showDetachedDialog from stacking a second notice while one is open; its OK button
     * clears it.
     */
    private var detachedWarningShown = false
    /**
     * Shared guard for showAbortWarning and showRollbackDialog: while it is set neither opens a
     * new dialog, and only their OK buttons clear it.
     */
    private var alertShown = false
    private var bleRequestPending = false
    /**
     * Set when a sensor falls or detaches during an exercise; onStopResult then shows
     * pendingMessage in the rollback dialog instead of going on to pain scores.
     */
    private var fallenPending = false
    private var pendingMessage = ""
    /**
     * Only onBluetoothOn sets this false and only onConnected sets it true; the countdown ticks
     * poll it.
     */
    private var connected = true
    private var connectionDialog: MaterialDialog? = null
    /**
     * Cleared by onReconnectStarted and set again by onReconnected; the countdown started in
     * onReconnectStarted waits for it as well as for connected.
     */
    private var reconnectEnabled = true
    /**
     * At most one countdown is kept: each new one cancels and nulls the previous one first, and
     * onDestroy cancels it.
     */
    private var reconnectTimer: CountDownTimer? = null
    /**
     * Set by requestStop so that the next onStopResult restarts the scan instead of ending the
     * session.
     */
    private var exitRequested = false
    /**
     * Set when the user confirms leaving mid-exercise, so onStopResult can go back once the stop
     * is confirmed.
     */
    private var exitOnFinish = false
    private var statusActive = false
    private var statusGoal = false
    /**
     * Summed into exerciseData whenever updateRepStatus completes a repetition.
     */
    private var lowQualityReps = 0
    private var highQualityReps = 0
    /**
     * Per-repetition band flags set by updateRepStatus and cleared by resetFlags after each
     * counted repetition.
     */
    private var lowRangeHit = false
    private var highRangeHit = false
    private var extensionRangeHit = false
    private var flexionRangeHit = false
    private var pendingRepCount = 0
    /**
     * 0 means no low-flexion sample yet, 1 means the low-flexion band has been reached, and 2
     * means a repetition is complete and is counted in the same call.
     */
    private var repState = 0
    /**
     * The presenter calls back into this activity through DailyTargetsView; it is stopped in
     * onDestroy and on leaving through onBackPressed.
     */
    private val presenter: DailyTargetsPresenter = BleScanPresenter(this)
    /**
     * Sent with the targets request in onCreate.
     */
    private val sessionType = 2
    /**
     * Receives repetition counts from updateRepStatus and pain scores from onActivityResult; only
     * the rollback dialog clears it.
     */
    private var exerciseData = DailyPatientsExerciseData()
    /**
     * Every handled sample is appended here in raw form; the list is cleared only when a rollback
     * is acknowledged.
     */
    private var romDataList = ArrayList<ROMDataModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exercise_heel_slide)
        setupToolbar()
        presenter.startBleService(activity)
        showProgress(false)
        // The result comes back through onTargetsLoaded, which stores the thresholds and hides the
        // progress indicator on either outcome.
        presenter.loadDailyTargets(sessionType)
        setupStartButton()
    }

    private fun setupStartButton() {
        findViewById<AppCompatButton>(R.id.startStopSLExercise).setOnClickListener {
            // Disabling the button for one second keeps a quick second tap from sending a stop
            // right after the start it just requested.
            findViewById<AppCompatButton>(R.id.startStopSLExercise).isEnabled = false
            Handler().postDelayed({ findViewById<AppCompatButton>(R.id.startStopSLExercise).isEnabled = true }, 1000)
            toggleExercise()
        }
    }

    /**
     * The network is checked before Bluetooth. Start or stop is chosen from the button label,
     * which onStartResult sets to the stop string and resetExercise sets back to start, so the
     * start resource must read "start" ignoring case.
     */
    private fun toggleExercise() {
        if (NetworkUtil.INSTANCE.isNetworkAvailable(activity)) {
            if (BluetoothUtil.isBluetoothEnabled()) {
                showProgress(true)
                val btn = findViewById<AppCompatButton>(R.id.startStopSLExercise)
                if (btn.text.toString().equals("start", ignoreCase = true)) {
                    presenter.startRomScan(activity)
                } else {
                    presenter.stopRom(activity)
                }
            } else {
                // Nothing is started here: the user is only asked to enable Bluetooth and has to
                // tap again afterwards.
                bleRequestPending = false
                BluetoothUtil.requestEnable(activity)
            }
        } else {
            hideProgress()
            val context: Context = activity
            val message = getString(R.string.lost_internet_connection)
            showMessageDialog(context, message, true)
        }
    }

    /**
     * On success this shows the week and a zero count, then draws the gauge with the thresholds
     * and the starting angle -90, the same value resetExercise uses. A successful response with a
     * null result or a null threshold throws at the !! dereferences.
     */
    override fun onTargetsLoaded(success: Boolean, response: DailyExerciseTargetsResponse?, message: String) {
        if (success) {
            targetsResponse = response
            findViewById<ConsensusTextView>(R.id.weekInformation).text = "WEEK " + response?.result?.weekName
            targetRepetitions = response?.result?.targetedRepetions!!
            findViewById<ConsensusTextView>(R.id.heelSlideRepetitions).text = String.format(
                getString(R.string.exercise_string), 0, targetRepetitions
            )
            val view = findViewById<HeelSlideView>(R.id.healSlideView)
            val result = response.result!!
            view.setData(
                result.lowQualityExtension!!,
                result.highQualityExtension!!,
                result.lowQualityFlexion!!,
                result.highQualityFlexion!!,
                -90,
                object : HeelSlideView.OnSlideListener {
                    override fun onPositionChanged(position: Float) {
                        findViewById<AppCompatImageView>(R.id.arrowUp).x =
                            position * 0F / 10 - findViewById<AppCompatImageView>(R.id.arrowUp).width / 2
                        findViewById<AppCompatImageView>(R.id.arrowUp).y = 0F
                    }
                })
            findViewById<HeelSlideQOSAlertsView>(R.id.healSlideViewQosAlerts).setData(null)
        } else {
            showMessageDialog(activity, message, true)
        }
        // Reached on both outcomes, so the progress indicator from onCreate is always hidden.
        hideProgress()
    }

    /**
     * Each sample is clamped, drawn on the gauge and alerts view, mapped to an avatar frame, and
     * then scored, in that order; the raw sample, not the clamped angle, is what gets stored.
     */
    private fun handleRomData(data: ROMDataModel) {
        var romAngle = data.romAngle!!
        // Angles above the supported range are clamped: 151..255 to 150, larger ones to 0
        if (data.romAngle !in 151..255) {
            if (data.romAngle > 255) {
                romAngle = 0
            } else if (data.romAngle < -2) {
                romAngle = -2
            }
        } else {
            romAngle = 150
        }
        updateRomView(data, romAngle)
        // Frames are picked in five-degree buckets: 0..5 share one image and each later step of
        // five has its own, so 37 shows heel_slide_35_40 and 150 shows heel_slide_145_150, while
        // -2 and -1 show the base heel_slide image.
        when (romAngle) {
            -5, -4, -3, -2, -1 -> findViewById<AppCompatImageView>(R.id.heelSlideAvatarImage).setImageResource(
                R.mipmap.heel_slide
            )
            0, 1, 2, 3, 4, 5 -> findViewById<AppCompatImageView>(R.id.heelSlideAvatarImage).setImageResource(
                R.mipmap.heel_slide_0_5
            )
            6, 7, 8, 9, 10 -> findViewById<AppCompatImageView>(R.id.heelSlideAvatarImage).setImageResource(
                R.mipmap.heel_slide_5_10
            )
            11, 12, 13, 14, 15 -> findViewById<AppCompatImageView>(R.id.heelSlideAvatarImage).setImageResource(
                R.mipmap.heel_slide_10_15
            )
            16, 17, 18, 19, 20 -> findViewById<AppCompatImageView>(R.id.heelSlideAvatarImage).setImageResource(
                R.mipmap.heel_slide_15_20
            )
            21, 22, 23, 24, 25 -> findViewById<AppCompatImageView>(R.id.heelSlideAvatarImage).setImageResource(
                R.mipmap.heel_slide_20_25
            )
            26, 27, 28, 29, 30 -> findViewById<AppCompatImageView>(R.id.heelSlideAvatarImage).setImageResource(
                R.mipmap.heel_slide_25_30
            )
            31, 32, 33, 34, 35 -> findViewById<AppCompatImageView>(R.id.heelSlideAvatarImage).setImageResource(
                R.mipmap.heel_slide_30_35
            )
            36, 37, 38, 39, 40 -> findViewById<AppCompatImageView>(R.id.heelSlideAvatarImage).setImageResource(
                R.mipmap.heel_slide_35_40
            )
            41, 42, 43, 44, 45 -> findViewById<AppCompatImageView>(R.id.heelSlideAvatarImage).setImageResource(
                R.mipmap.heel_slide_40_45
            )
            46, 47, 48, 49, 50 -> findViewById<AppCompatImageView>(R.id.heelSlideAvatarImage).setImageResource(
                R.mipmap.heel_slide_45_50
            )
            51, 52, 53, 54, 55 -> findViewById<AppCompatImageView>(R.id.heelSlideAvatarImage).setImageResource(
                R.mipmap.heel_slide_50_55
            )
            56, 57, 58, 59, 60 -> findViewById<AppCompatImageView>(R.id.heelSlideAvatarImage).setImageResource(
                R.mipmap.heel_slide_55_60
            )
            61, 62, 63, 64, 65 -> findViewById<AppCompatImageView>(R.id.heelSlideAvatarImage).setImageResource(
                R.mipmap.heel_slide_60_65
            )
            66, 67, 68, 69, 70 -> findViewById<AppCompatImageView>(R.id.heelSlideAvatarImage).setImageResource(
                R.mipmap.heel_slide_65_70
            )
            71, 72, 73, 74, 75 -> findViewById<AppCompatImageView>(R.id.heelSlideAvatarImage).setImageResource(
                R.mipmap.heel_slide_70_75
            )
            76, 77, 78, 79, 80 -> findViewById<AppCompatImageView>(R.id.heelSlideAvatarImage).setImageResource(
                R.mipmap.heel_slide_75_80
            )
            81, 82, 83, 84, 85 -> findViewById<AppCompatImageView>(R.id.heelSlideAvatarImage).setImageResource(
                R.mipmap.heel_slide_80_85
            )
            86, 87, 88, 89, 90 -> findViewById<AppCompatImageView>(R.id.heelSlideAvatarImage).setImageResource(
                R.mipmap.heel_slide_85_90
            )
            91, 92, 93, 94, 95 -> findViewById<AppCompatImageView>(R.id.heelSlideAvatarImage).setImageResource(
                R.mipmap.heel_slide_90_95
            )
            96, 97, 98, 99, 100 -> findViewById<AppCompatImageView>(R.id.heelSlideAvatarImage).setImageResource(
                R.mipmap.heel_slide_95_100
            )
            101, 102, 103, 104, 105 -> findViewById<AppCompatImageView>(R.id.heelSlideAvatarImage).setImageResource(
                R.mipmap.heel_slide_100_105
            )
            106, 107, 108, 109, 110 -> findViewById<AppCompatImageView>(R.id.heelSlideAvatarImage).setImageResource(
                R.mipmap.heel_slide_105_110
            )
            111, 112, 113, 114, 115 -> findViewById<AppCompatImageView>(R.id.heelSlideAvatarImage).setImageResource(
                R.mipmap.heel_slide_110_115
            )
            116, 117, 118, 119, 120 -> findViewById<AppCompatImageView>(R.id.heelSlideAvatarImage).setImageResource(
                R.mipmap.heel_slide_115_120
            )
            121, 122, 123, 124, 125 -> findViewById<AppCompatImageView>(R.id.heelSlideAvatarImage).setImageResource(
                R.mipmap.heel_slide_120_125
            )
            126, 127, 128, 129, 130 -> findViewById<AppCompatImageView>(R.id.heelSlideAvatarImage).setImageResource(
                R.mipmap.heel_slide_125_130
            )
            131, 132, 133, 134, 135 -> findViewById<AppCompatImageView>(R.id.heelSlideAvatarImage).setImageResource(
                R.mipmap.heel_slide_130_135
            )
            136, 137, 138, 139, 140 -> findViewById<AppCompatImageView>(R.id.heelSlideAvatarImage).setImageResource(
                R.mipmap.heel_slide_135_140
            )
            141, 142, 143, 144, 145 -> findViewById<AppCompatImageView>(R.id.heelSlideAvatarImage).setImageResource(
                R.mipmap.heel_slide_140_145
            )
            146, 147, 148, 149, 150 -> findViewById<AppCompatImageView>(R.id.heelSlideAvatarImage).setImageResource(
                R.mipmap.heel_slide_145_150
            )
        }
        // Scoring uses the clamped angle.
        updateRepStatus(romAngle)
        romDataList.add(data)
    }

    private fun updateRomView(data: ROMDataModel, romAngle: Int) {
        findViewById<HeelSlideView>(R.id.healSlideView).setData(
            targetsResponse?.result?.lowQualityExtension!!,
            targetsResponse?.result?.highQualityExtension!!,
            targetsResponse?.result?.lowQualityFlexion!!,
            targetsResponse?.result?.highQualityFlexion!!,
            romAngle,
            object : HeelSlideView.OnSlideListener {
                override fun onPositionChanged(position: Float) {
                    // The arrow x is position × (150 − angle) / 10 minus half the arrow width,
                    // with -90 treated as 150 so the factor is zero; for example position 3, angle
                    // 100 and width 40 give 3 × 50 / 10 − 20 = −5.
                    findViewById<AppCompatImageView>(R.id.arrowUp).x =
                        position * (150 - if (romAngle == -90) 150 else romAngle) / 10 - findViewById<AppCompatImageView>(
                            R.id.arrowUp
                        ).width / 2
                    findViewById<AppCompatImageView>(R.id.arrowUp).y = 0F
                }
            })
        // The alerts view gets the raw sample rather than the clamped angle.
        findViewById<HeelSlideQOSAlertsView>(R.id.healSlideViewQosAlerts).setData(data)
    }

    /**
     * Bands are judged on the clamped angle. With example thresholds highQualityExtension 5,
     * lowQualityExtension 10, lowQualityFlexion 90 and highQualityFlexion 110: 11..89 returns
     * early, 6..10 sets extensionRangeHit, 5 or less sets flexionRangeHit, 90..109 sets
     * lowRangeHit and advances repState, and 110 or more sets highRangeHit.
     */
    private fun updateRepStatus(romAngle: Int) {
        val lowQualityExtension = targetsResponse?.result?.lowQualityExtension!!
        val highQualityExtension = targetsResponse?.result?.highQualityExtension!!
        val lowQualityFlexion = targetsResponse?.result?.lowQualityFlexion!!
        val highQualityFlexion = targetsResponse?.result?.highQualityFlexion!!
        val angleText = "$romAngle°"
        findViewById<ConsensusTextView>(R.id.heelSlideInclinationAngle).text = angleText
        // Between the extension and flexion thresholds there is nothing to report
        if (romAngle in (lowQualityExtension + 1) until lowQualityFlexion) {
            // Returning here leaves every flag and repState as they were, so a repetition in
            // progress survives time spent in this band.
            findViewById<ConstraintLayout>(R.id.exerciseLayout).setBackgroundColor(getColor(R.color.color_primary))
            findViewById<ConsensusTextView>(R.id.heelSlideTxtStatus).text = ""
            return
        }
        if (romAngle in (highQualityExtension + 1)..lowQualityExtension) {
            statusActive = true
            extensionRangeHit = true
            findViewById<ConstraintLayout>(R.id.exerciseLayout).setBackgroundColor(
                getColor(R.color.color_primary)
            )
            findViewById<ConsensusTextView>(R.id.heelSlideTxtStatus).text = getString(R.string.keep_going)
        }
        if (romAngle <= highQualityExtension) {
            statusActive = true
            flexionRangeHit = true
            findViewById<ConstraintLayout>(R.id.exerciseLayout).setBackgroundColor(getColor(R.color.goallayout))
            findViewById<ConsensusTextView>(R.id.heelSlideTxtStatus).text = getString(R.string.greate_job)
        }
        // Only this band advances repState, so a repetition is counted only on a sample that lands
        // from lowQualityFlexion up to highQualityFlexion − 1.
        if (romAngle in lowQualityFlexion..(highQualityFlexion - 1)) {
            statusGoal = true
            lowRangeHit = true
            findViewById<ConstraintLayout>(R.id.exerciseLayout).setBackgroundColor(
                getColor(R.color.color_primary)
            )
            findViewById<ConsensusTextView>(R.id.heelSlideTxtStatus).text = getString(R.string.keep_going)
            // A repetition is complete once flexion is reached after an extension
            if (repState == 0) {
                // The first sample in this band only moves the state to 1, even if an extension
                // band was already seen, so each repetition needs at least two samples here.
                repState = 1
            } else if (extensionRangeHit || flexionRangeHit) {
                repState = 2
            }
        }
        // Unlike the band above, this one never changes repState; it only marks the repetition for
        // high quality.
        if (romAngle >= highQualityFlexion) {
            statusGoal = true
            highRangeHit = true
            findViewById<ConstraintLayout>(R.id.exerciseLayout).setBackgroundColor(getColor(R.color.goallayout))
            findViewById<ConsensusTextView>(R.id.heelSlideTxtStatus).text = getString(R.string.greate_job)
        }
        // Continuing the example: 95 sets repState to 1, 3 sets flexionRangeHit, and the next 95
        // moves to 2 and counts a low-quality repetition. Had 115 been seen before that second 95,
        // highRangeHit together with flexionRangeHit would count it as high quality; resetFlags
        // then sets repState back to 0.
        if (repState == 2) {
            when {
                // The high-quality pair is tested first, so it wins even when extensionRangeHit or
                // lowRangeHit is also set.
                highRangeHit && flexionRangeHit -> {
                    highQualityReps++
                    findViewById<ConsensusTextView>(R.id.heelSlideTxtStatus).text =
                        getString(R.string.outstanding_reps)
                    resetFlags()
                }
                (extensionRangeHit && lowRangeHit) ||
                        (extensionRangeHit && highRangeHit) ||
                        (flexionRangeHit && lowRangeHit) -> {
                    findViewById<ConsensusTextView>(R.id.heelSlideTxtStatus).text =
                        getString(R.string.rep_complete)
                    lowQualityReps++
                    resetFlags()
                }
            }
            // exerciseData is written only when a repetition completes; onStopResult and the
            // Bluetooth handlers read the total from here.
            exerciseData.repetitions = highQualityReps + lowQualityReps
            exerciseData.highQualityRepetitions = highQualityReps
            exerciseData.lowQualityRepetitions = lowQualityReps
            val repCount = highQualityReps + lowQualityReps
            findViewById<ConsensusTextView>(R.id.heelSlideRepetitions).text =
                String.format(getString(R.string.exercise_string), repCount, targetRepetitions)
        }
    }

    /**
     * Clears one repetition's progress but keeps both quality counters, so counting carries on
     * through the session.
     */
    private fun resetFlags() {
        highRangeHit = false
        flexionRangeHit = false
        extensionRangeHit = false
        lowRangeHit = false
        statusGoal = false
        statusActive = false
        repState = 0
        pendingRepCount = 0
    }

    /**
     * Returns the screen and all counters to the idle state. It does not touch exerciseData or
     * romDataList, so totals read from exerciseData survive it.
     */
    private fun resetExercise() {
        resetFlags()
        findViewById<AppCompatButton>(R.id.startStopSLExercise).text = getString(R.string.start)
        findViewById<ConsensusTextView>(R.id.heelSlideInclinationAngle).text = getString(R.string.blank_inclination)
        findViewById<ConsensusTextView>(R.id.heelSlideTxtStatus).text = ""
        findViewById<ConsensusTextView>(R.id.heelSlideRepetitions).text = String.format(
            getString(R.string.exercise_string), 0, targetRepetitions
        )
        findViewById<AppCompatImageView>(R.id.heelSlideAvatarImage).setImageResource(R.mipmap.heel_slide_0)
        // Draws the gauge at -90 with no listener; like updateRomView, this throws if targets
        // never loaded.
        findViewById<HeelSlideView>(R.id.healSlideView).setData(
            targetsResponse?.result?.lowQualityExtension!!,
            targetsResponse?.result?.highQualityExtension!!,
            targetsResponse?.result?.lowQualityFlexion!!,
            targetsResponse?.result?.highQualityFlexion!!,
            -90,
            null
        )
        findViewById<ConstraintLayout>(R.id.exerciseLayout).setBackgroundColor(getColor(R.color.color_primary))
        findViewById<HeelSlideQOSAlertsView>(R.id.healSlideViewQosAlerts).setData(null)
        statusActive = false
        statusGoal = false
        lowQualityReps = 0
        highQualityReps = 0
        lowRangeHit = false
        highRangeHit = false
        extensionRangeHit = false
        flexionRangeHit = false
        pendingRepCount = 0
        repState = 0
    }

    /**
     * Submit starts disabled. It is enabled by updatePainScoreButton once both buttons show a
     * score.
     */
    private fun showPainScoreDialog() {
        painScoreDialog = MaterialDialog(this).customView(R.layout.dialog_pain_score)
        // Because the dialog is not cancelable, it closes only through Submit or Cancel, and both
        // of them dismiss it and finish the activity.
        painScoreDialog?.setCancelable(false)
        painScoreDialog?.findViewById<AppCompatButton>(R.id.painScoreSubmit)?.isEnabled = false
        painScoreDialog?.let { dialog ->
            dialog.findViewById<AppCompatButton>(R.id.painScoreSubmit)
                .setOnClickListener(DismissAndFinishListener(dialog, this))
            dialog.findViewById<AppCompatButton>(R.id.painScoreCancel)
                .setOnClickListener(CancelAndFinishListener(dialog, this))
            // The two score buttons open PainScoreActivity with request codes 2001 and 2002, and
            // onActivityResult sends each result back to its own button by that code.
            dialog.findViewById<AppCompatButton>(R.id.paineScoreOne).setOnClickListener {
                val intent = Intent(this, PainScoreActivity::class.java)
                intent.putExtra("painScoreFor", "HeelSlide")
                startActivityForResult(intent, 2001)
            }
            dialog.findViewById<AppCompatButton>(R.id.paineScoreTwo).setOnClickListener(
                PainScoreTwoListener(dialog, this)
            )
            dialog.show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // -1 is Activity.RESULT_OK; a cancelled picker leaves the button and exerciseData
        // unchanged.
        if (resultCode == -1) {
            when (requestCode) {
                2001 -> {
                    // A missing extra reads as 0 and shows as no pain. The dialog's button is
                    // dereferenced with !!, so the dialog must still exist here.
                    val score = data?.getIntExtra("PainScore", 0)!!
                    exerciseData.beginningPainScore = score
                    updatePainScoreButton(
                        painScoreDialog?.findViewById<AppCompatButton>(R.id.paineScoreOne)!!,
                        score
                    )
                }
                2002 -> {
                    val score = data?.getIntExtra("PainScore", 0)!!
                    exerciseData.finishingPainScore = score
                    updatePainScoreButton(
                        painScoreDialog?.findViewById<AppCompatButton>(R.id.paineScoreTwo)!!,
                        score
                    )
                }
            }
        }
    }

    /**
     * Labels come in pairs with a colour for each score, so 4 and 5 both read mildPain; a score
     * outside 0..10 leaves the button as it was.
     */
    private fun updatePainScoreButton(button: AppCompatButton, score: Int) {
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
        // Submit is enabled once neither button still reads the literal "Select Pain Score"
        // (ignoring case); nothing here disables it again.
        val firstSelected = !painScoreDialog?.findViewById<AppCompatButton>(R.id.paineScoreOne)?.text
            ?.toString().equals("Select Pain Score", ignoreCase = true)
        val secondSelected = !painScoreDialog?.findViewById<AppCompatButton>(R.id.paineScoreTwo)?.text
            ?.toString().equals("Select Pain Score", ignoreCase = true)
        if (firstSelected && secondSelected) {
            painScoreDialog?.findViewById<AppCompatButton>(R.id.painScoreSubmit)?.isEnabled = true
        }
    }

    /**
     * The button flips to stop only after the presenter confirms the start.
     */
    override fun onStartResult(success: Boolean, message: String) {
        hideProgress()
        if (success) {
            findViewById<AppCompatButton>(R.id.startStopSLExercise).text = getString(R.string.stop)
            exerciseRunning = true
        } else {
            showMessageDialog(activity, message, true)
        }
    }

    override fun onStopResult(success: Boolean, message: String) {
        // A stop issued after a reconnection restarts the scan instead of ending the exercise
        if (exitRequested) {
            // exitRequested is cleared only when the delayed restart runs, so any stop result that
            // arrives during those 500 ms also takes this branch.
            Handler().postDelayed({
                presenter.startRomScan(activity)
                exitRequested = false
            }, 500)
            return
        }
        exerciseRunning = false
        // Captured before resetExercise runs. The branches below go to a rollback first, then to
        // pain scores if any repetition was counted, then to leaving if exit was confirmed.
        val repCount = exerciseData.repetitions
        resetExercise()
        hideProgress()
        if (success) {
            findViewById<AppCompatButton>(R.id.startStopSLExercise).text = getString(R.string.start)
            if (fallenPending) {
                showRollbackDialog(pendingMessage)
            } else if (repCount > 0) {
                showPainScoreDialog()
            } else if (exitOnFinish) {
                // exerciseRunning is already false here, so onBackPressed stops the presenter and
                // leaves instead of asking again.
                onBackPressed()
            } else {
                resetExercise()
            }
        } else {
            showMessageDialog(activity, message, true)
        }
    }

    override fun onError(error: String) {
        hideProgress()
        showErrorDialog(activity, error)
    }

    override fun onRomDataReceived(data: ROMDataModel) {
        handleRomData(data)
    }

    /**
     * Ends a running exercise at once: any countdown is cancelled and its dialog dismissed, and
     * the abort warning gets the current total so its OK button can choose between pain scores and
     * a reset.
     */
    override fun onBluetoothOff() {
        bleRequestPending = false
        if (exerciseRunning) {
            if (reconnectTimer != null) {
                reconnectTimer?.cancel()
                reconnectTimer = null
                connectionDialog?.dismiss()
            }
            val repCount = exerciseData.repetitions
            val message = getString(R.string.ble_switched_off_aborting_warning)
            showAbortWarning(message, repCount)
            exerciseRunning = false
        }
    }

    /**
     * Marks the link as down and, during an exercise, replaces any running countdown with a new
     * one; onConnected setting connected true ends it early.
     */
    override fun onBluetoothOn() {
        connected = false
        if (BluetoothUtil.isBluetoothEnabled() && exerciseRunning) {
            if (reconnectTimer != null) {
                reconnectTimer?.cancel()
                reconnectTimer = null
                connectionDialog?.let {
                    if (it.isShowing) it.dismiss()
                    connectionDialog = null
                }
            }
            connectionDialog = createReconnectDialog()
            connectionDialog?.findViewById<ConsensusTextView>(R.id.connectionTimerMessage)?.text =
                getString(R.string.ble_reconnection_message)
            connectionDialog?.show()
            // Gives the device 20 seconds to reconnect, counting down in the dialog
            reconnectTimer = object : CountDownTimer(20000, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    // Each tick reads the label back as an integer and subtracts one, so the
                    // layout's timer text must start as a number; the label is not derived from
                    // millisUntilFinished.
                    var count = connectionDialog?.findViewById<AppCompatTextView>(R.id.dialogConnectionTimer)?.text
                        .toString().toInt()
                    count--
                    connectionDialog?.findViewById<AppCompatTextView>(R.id.dialogConnectionTimer)?.text = count.toString()
                    // Once connected, requestStop stops the scan, and onStopResult sees
                    // exitRequested and restarts it instead of ending the session.
                    if (connected) {
                        requestStop()
                        connectionDialog?.dismiss()
                        reconnectTimer?.cancel()
                        reconnectTimer = null
                    }
                }

                override fun onFinish() {
                    // Still disconnected when time runs out aborts the exercise; if connected, the
                    // scan restarts the same way as on a tick.
                    if (!connected) {
                        val repCount = exerciseData.repetitions
                        val message = getString(R.string.ble_switched_off_aborting_warning)
                        showAbortWarning(message, repCount)
                        exerciseRunning = false
                    } else {
                        requestStop()
                    }
                    connectionDialog?.dismiss()
                    reconnectTimer = null
                }
            }
            reconnectTimer?.start()
        }
    }

    /**
     * During an exercise a drop is left to the Bluetooth and reconnect callbacks; only an idle
     * screen shows a message.
     */
    override fun onConnectionDropped() {
        hideProgress()
        if (!exerciseRunning) {
            val context: Context = activity
            val message = getString(R.string.blue_ble_connection_dropped)
            showMessageDialog(context, message, true)
        }
    }

    /**
     * During an exercise the stop is requested and the message waits in pendingMessage until
     * onStopResult shows it in the rollback dialog. Errors containing the fallen string get the
     * fallen text, and others name the device and the error.
     */
    override fun onDeviceFallen(deviceName: String, errorMessage: String) {
        if (exerciseRunning) {
            fallenPending = true
            presenter.stopRom(activity)
            val message: String
            message = if (errorMessage.contains(getString(R.string.fallen_string))) {
                getString(R.string.fallen_rollback_warning)
            } else {
                String.format(getString(R.string.rolling_back_message), deviceName, errorMessage)
            }
            pendingMessage = message
        } else if (!detachedWarningShown) {
            val message: String
            if (errorMessage.contains(getString(R.string.fallen_string))) {
                message = String.format(getString(R.string.tp_device_fallen_message), deviceName)
                showDetachedDialog(message)
            } else {
                message = String.format(getString(R.string.tp_detached_message), deviceName)
                showDetachedDialog(message)
            }
        }
    }

    override fun onDeviceNotFound() {
        hideProgress()
        val context: Context = activity
        val message = getString(R.string.tp_not_found)
        showMessageDialog(context, message, true)
    }

    override fun onFailure(error: String) {
        hideProgress()
        showMessageDialog(activity, error, true)
    }

    override fun onConnected() {
        connected = true
    }

    /**
     * Works like onBluetoothOn with a different message, but the ticks also wait for
     * onReconnected. connected is not cleared here, so if it is already true the countdown ends on
     * the first tick after reconnectEnabled returns.
     */
    override fun onReconnectStarted() {
        reconnectEnabled = false
        if (exerciseRunning) {
            if (reconnectTimer != null) {
                reconnectTimer?.cancel()
                reconnectTimer = null
                connectionDialog?.let {
                    if (it.isShowing) it.dismiss()
                    connectionDialog = null
                }
            }
            connectionDialog = createReconnectDialog()
            connectionDialog?.findViewById<ConsensusTextView>(R.id.connectionTimerMessage)?.text =
                getString(R.string.tibia_ble_reconnection_message)
            connectionDialog?.show()
            reconnectTimer = object : CountDownTimer(20000, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    var count = connectionDialog?.findViewById<AppCompatTextView>(R.id.dialogConnectionTimer)?.text
                        .toString().toInt()
                    count--
                    connectionDialog?.findViewById<AppCompatTextView>(R.id.dialogConnectionTimer)?.text = count.toString()
                    if (connected && reconnectEnabled) {
                        requestStop()
                        connectionDialog?.dismiss()
                        reconnectTimer?.cancel()
                        reconnectTimer = null
                    }
                }

                override fun onFinish() {
                    // Aborts if either flag is still off when time runs out.
                    if (!connected || !reconnectEnabled) {
                        val repCount = exerciseData.repetitions
                        val message = getString(R.string.ble_switched_off_aborting_warning)
                        showAbortWarning(message, repCount)
                        exerciseRunning = false
                    } else {
                        requestStop()
                    }
                    connectionDialog?.dismiss()
                    reconnectTimer = null
                }
            }
            reconnectTimer?.start()
        }
    }

    override fun onReconnected() {
        reconnectEnabled = true
    }

    /**
     * alertShown is set even when a dialog was already open, so later warnings are dropped until
     * the first one is acknowledged. The caller's repCount decides what follows OK: pain scores if
     * it is positive, otherwise a reset.
     */
    private fun showAbortWarning(message: String, repCount: Int) {
        if (!alertShown) {
            MaterialDialog(this)
                .title(R.string.app_generic_name)
                .message(text = message)
                .cancelable(false)
                .positiveButton(R.string.ok) {
                    fallenPending = false
                    alertShown = false
                    if (repCount > 0) {
                        showPainScoreDialog()
                    } else {
                        resetExercise()
                    }
                }
                .show()
        }
        alertShown = true
    }

    /**
     * Acknowledging a rollback discards the whole session: counters, stored samples and
     * exerciseData are all cleared, and no pain-score dialog follows.
     */
    private fun showRollbackDialog(message: String) {
        if (!alertShown) {
            MaterialDialog(this)
                .title(R.string.app_generic_name)
                .message(text = message)
                .cancelable(false)
                .positiveButton(R.string.ok) {
                    fallenPending = false
                    alertShown = false
                    resetExercise()
                    romDataList.clear()
                    exerciseData.resetData()
                }
                .show()
        }
        alertShown = true
    }

    private fun createReconnectDialog(): MaterialDialog? {
        // The dialog is not cancelable, so the countdown cannot be closed by the user; only the
        // Bluetooth and reconnect handlers dismiss it.
        val dialog = MaterialDialog(this).customView(R.layout.dialog_bluetooth_reconnection_timer)
        dialog.setCancelable(false)
        return dialog
    }

    private fun requestStop() {
        // This makes the resulting onStopResult restart the scan instead of finishing.
        exitRequested = true
        presenter.stopRom(activity)
    }

    private fun showDetachedDialog(message: String) {
        MaterialDialog(this)
            .title(R.string.app_generic_name)
            .message(text = message)
            .cancelable(false)
            .positiveButton(R.string.ok) { detachedWarningShown = false }
            .show()
        detachedWarningShown = true
    }

    /**
     * Yes sets exitOnFinish before stopping, so onStopResult can leave once the stop is confirmed;
     * No only closes the dialog.
     */
    private fun showExitConfirm() {
        MaterialDialog(this)
            .title(R.string.app_generic_name)
            .message(R.string.exercise_exit_warning)
            .cancelable(false)
            .positiveButton(R.string.logout_yes) {
                exitOnFinish = true
                presenter.stopRom(activity)
            }
            .negativeButton(R.string.logout_no)
            .show()
    }

    override fun getAppContext(): Context = this

    fun getGlobalContext(): Context = applicationContext

    override fun onDestroy() {
        // Cancelling first keeps a pending tick from touching dialogs after the activity is
        // destroyed.
        reconnectTimer?.cancel()
        reconnectTimer = null
        presenter.stop()
        super.onDestroy()
    }

    private fun setupToolbar() {
        findViewById<ConsensusTextView>(R.id.screenTitle).text = getString(R.string.label_heel_slide)
        findViewById<CircleImageView>(R.id.ivUserProfile).visibility = View.INVISIBLE
        findViewById<AppCompatImageView>(R.id.ivBackButton).visibility = View.VISIBLE
        findViewById<AppCompatImageView>(R.id.ivBackButton).setOnClickListener { onBackPressed() }
    }

    override fun onBackPressed() {
        // While running, leaving needs confirmation, so the scan is stopped through the normal
        // stop path before the activity goes.
        if (!exerciseRunning) {
            presenter.stop()
            super.onBackPressed()
        } else {
            showExitConfirm()
        }
    }
}
