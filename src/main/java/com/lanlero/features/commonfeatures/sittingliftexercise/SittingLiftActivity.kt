/*
 * Runs one sitting-lift exercise session: it loads the day's targets through the presenter, starts
 * and stops a Bluetooth range-of-motion scan, and turns each incoming angle into an avatar frame,
 * an arc redraw and a repetition count. Control goes from the start/stop button to
 * presenter.startRomScan or stopRomScan, and results come back through the overridden
 * WeeklyGoalsView callbacks such as onValidated, onRomDataLoaded, onSaved and the connection and
 * error handlers. The four extension and flexion thresholds in targetsResponse must be loaded
 * before any reset or angle update, since those paths dereference them with !!. A disconnection
 * opens a 20-second reconnect countdown: reconnecting within it calls requestStop so the next
 * onSaved restarts the scan, and otherwise the session is aborted. A session ending with counted
 * repetitions leads to a pain-score dialog.
 */
package com.lanlero.features.commonfeatures.sittingliftexercise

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
import app.ble.scan.BleScanPresenter3
import app.ble.scan.BluetoothUtil
import app.ble.scan.NetworkUtil
import app.ble.scan.WeeklyGoalsContracts
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.lanlero.features.patient.painscore.PainScoreActivity
import com.lanlero.hp.R
import com.lanlero.models.exercisedata.DailyPatientsExerciseData
import com.lanlero.models.romdata.ROMDataModel
import com.lanlero.models.weeklygoals.DailyExerciseTargetsResponse
import com.lanlero.shared.customviews.exerciseviews.GoalMeterArcView
import com.lanlero.shared.customviews.exerciseviews.RepetitionsArcView
import com.lanlero.shared.customviews.textview.ConsensusTextView
import de.hdodenhof.circleimageview.CircleImageView

class SittingLiftActivity : BaseActivity(), WeeklyGoalsContracts.WeeklyGoalsView {
    /**
     * Exercise id passed to loadDailyTargets and to every RepetitionsArcView.setData call.
     */
    private val exerciseType = 1
    /**
     * Set true only by a successful onValidated and cleared when a save, Bluetooth loss or an
     * expired countdown ends the session; it decides whether errors abort the session or only show
     * a message, and whether back leaves directly.
     */
    private var exerciseRunning = false
    /**
     * Keeps a second detached-device dialog from stacking while one is open; cleared by that
     * dialog's OK.
     */
    private var detachedDialogShown = false
    /**
     * Shared by the abort and rollback dialogs so at most one of them shows at a time; it is set
     * even when the dialog was skipped and cleared only by their OK buttons.
     */
    private var errorDialogShown = false
    /**
     * Set by the exit dialog; onSaved then calls onBackPressed when there is no rollback and no
     * repetition to score.
     */
    private var exitRequested = false
    /**
     * Set by requestStop after a reconnection so the next onSaved restarts the scan instead of
     * ending the session.
     */
    private var stopRequested = false
    /**
     * Set by a device error during a session; makes onSaved show the rollback dialog, which
     * discards the session data.
     */
    private var rollingBack = false
    private var connectionPending = false
    /**
     * Starts true, is changed by onConnected and onDisconnected, and is polled on each countdown
     * tick.
     */
    private var connected = true
    /**
     * Cleared by onPauseReconnect and set by onResumeReconnect; the pause countdown restarts the
     * scan only while it is true.
     */
    private var reconnectEnabled = true
    /**
     * At most one countdown exists; each path that starts one cancels the old timer first, and the
     * timer nulls this field when it ends.
     */
    private var reconnectTimer: CountDownTimer? = null
    private var reconnectDialog: MaterialDialog? = null
    private var painScoreDialog: MaterialDialog? = null
    private var targetsResponse: DailyExerciseTargetsResponse? = null
    /**
     * Denominator of the "done of target" text; 0 until onTargetsLoaded fills it.
     */
    private var targetRepetitions = 0
    /**
     * Holds the session's repetition counts and pain scores; its repetitions value chooses between
     * pain scoring and a plain reset.
     */
    private var exerciseData = DailyPatientsExerciseData()
    private var rollbackMessage = ""
    private val presenter: WeeklyGoalsContracts.WeeklyGoalsPresenter = BleScanPresenter3(this)
    /**
     * Every reading passed to applyRomAngle is appended; only the rollback dialog clears it.
     */
    private val romHistory = mutableListOf<ROMDataModel>()

    /**
     * Per-repetition band flags set by updateProgress and cleared by resetCounters: lowRangeHit
     * and greatRangeHit mark the two extension bands, keepGoingHit and highRangeHit the two
     * flexion bands.
     */
    private var goalReached = false
    private var targetRangeHit = false
    private var highRangeHit = false
    private var lowRangeHit = false
    private var greatRangeHit = false
    private var keepGoingHit = false
    private var pendingCount = 0
    /**
     * Session totals; resetCounters keeps them and only resetUi zeroes them.
     */
    private var highQualityCount = 0
    private var lowQualityCount = 0
    /**
     * 0 until the flexion range is first reached, 1 after that, 2 once flexion is reached again
     * after an extension band; 2 triggers a count and resetCounters drops it back to 0.
     */
    private var repState = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exercise_sitting_lift)
        setupToolbar()
        setupButtons()
        presenter.startBleService(activity)
        showProgress(false)
        // Until onTargetsLoaded stores the response, any path that reaches resetUi, updateArc or
        // updateProgress throws on the !! threshold reads.
        presenter.loadDailyTargets(exerciseType)
    }

    private fun setupButtons() {
        findViewById<AppCompatButton>(R.id.startStopSLExercise)?.setOnClickListener {
            findViewById<AppCompatButton>(R.id.startStopSLExercise)?.isEnabled = false
            // The button is disabled for one second after each click, so a double tap cannot start
            // and stop the scan in quick succession.
            Handler().postDelayed({ findViewById<AppCompatButton>(R.id.startStopSLExercise)?.isEnabled = true }, 1000)
            toggleExercise()
        }
        // This exercise uses only the repetitions arc; the goal meter stays hidden.
        findViewById<GoalMeterArcView>(R.id.goalMeterArcView)?.visibility = View.GONE
        findViewById<RepetitionsArcView>(R.id.repetitionsArcView)?.visibility = View.VISIBLE
    }

    /**
     * Returns the screen to idle, including the start label that toggleExercise reads, and zeroes
     * the quality totals; exerciseData keeps its values.
     */
    private fun resetUi() {
        resetCounters()
        findViewById<AppCompatButton>(R.id.startStopSLExercise)?.text = getString(R.string.start)
        findViewById<AppCompatTextView>(R.id.inclinationAngle)?.text = getString(R.string.blank_inclination)
        findViewById<ConsensusTextView>(R.id.textStatus)?.text = ""
        findViewById<AppCompatTextView>(R.id.sittingLiftRepetitions)?.text = String.format(getString(R.string.exercise_string), 0, targetRepetitions)
        findViewById<AppCompatImageView>(R.id.avatarProgressImage)?.setImageResource(R.mipmap.sitting_lift_image_86_90)
        // The arc is redrawn with the fixed angle -90 and no model, unlike updateArc, which passes
        // the live reading.
        findViewById<RepetitionsArcView>(R.id.repetitionsArcView)?.setData(
            targetsResponse?.result?.lowQualityExtension!!, targetsResponse?.result?.highQualityExtension!!,
            targetsResponse?.result?.lowQualityFlexion!!, targetsResponse?.result?.highQualityFlexion!!,
            -90, exerciseType, null
        )
        findViewById<RelativeLayout>(R.id.canvasArc)?.setBackgroundColor(getColor(R.color.color_primary))
        goalReached = false; targetRangeHit = false; lowQualityCount = 0; highQualityCount = 0
        keepGoingHit = false; highRangeHit = false; lowRangeHit = false; greatRangeHit = false; pendingCount = 0; repState = 0
    }

    /**
     * Checks run in order: no network shows a message, Bluetooth off asks the user to enable it,
     * and only then is the scan started or stopped.
     */
    private fun toggleExercise() {
        if (!NetworkUtil.INSTANCE.isNetworkAvailable(activity)) {
            hideProgress()
            showMessageDialog(activity, getString(R.string.lost_internet_connection), true)
        } else if (!BluetoothUtil.isBluetoothEnabled()) {
            connectionPending = false
            BluetoothUtil.requestEnable(activity)
        } else {
            showProgress(true)
            // The direction comes from the visible label compared with the literal "start",
            // ignoring case, so it depends on how R.string.start and R.string.stop render.
            if (findViewById<AppCompatButton>(R.id.startStopSLExercise)?.text?.toString()?.equals("start", ignoreCase = true) == true) {
                presenter.startRomScan(activity)
            } else {
                presenter.stopRomScan(activity)
            }
        }
    }

    /**
     * On success the response is kept for all later threshold reads; a null result or a missing
     * field throws on the !! dereferences.
     */
    override fun onTargetsLoaded(success: Boolean, response: DailyExerciseTargetsResponse?, message: String) {
        hideProgress()
        if (success) {
            targetsResponse = response
            findViewById<ConsensusTextView>(R.id.weekInformation)?.text = "WEEK ${response?.result?.weekName}"
            targetRepetitions = response?.result?.targetedRepetions!!
            findViewById<AppCompatTextView>(R.id.sittingLiftRepetitions)?.text = String.format(getString(R.string.exercise_string), 0, targetRepetitions)
            findViewById<RepetitionsArcView>(R.id.repetitionsArcView)?.setData(
                response.result?.lowQualityExtension!!, response.result?.highQualityExtension!!,
                response.result?.lowQualityFlexion!!, response.result?.highQualityFlexion!!,
                -90, exerciseType, null
            )
        } else showMessageDialog(activity, message, true)
    }

    /**
     * On success, marks the session running and switches the label to stop; onOperationError also
     * forwards here when no session is running.
     */
    override fun onValidated(success: Boolean, response: String) {
        hideProgress()
        if (success) {
            findViewById<AppCompatButton>(R.id.startStopSLExercise)?.text = getString(R.string.stop)
            exerciseRunning = true
        } else {
            showMessageDialog(activity, response, true)
        }
    }

    override fun onSaved(success: Boolean, response: String) {
        // A stop made by requestStop is a reconnect restart: the scan starts again after 500 ms,
        // and the counts, UI and running state are left as they were.
        if (stopRequested) {
            Handler().postDelayed({
                presenter.startRomScan(activity)
                stopRequested = false
            }, 500)
            return
        }
        exerciseRunning = false
        // Read before resetUi so the pain-score decision sees this session's total.
        val repetitions = exerciseData.repetitions
        resetUi()
        hideProgress()
        if (success) {
            findViewById<AppCompatButton>(R.id.startStopSLExercise)?.text = getString(R.string.start)
            // Priority is rollback, then pain scoring when any repetition was counted, then a
            // requested exit; for example exitRequested with 3 repetitions shows the pain-score
            // dialog, whose buttons finish the activity anyway.
            when {
                rollingBack -> showRollbackDialog(rollbackMessage)
                repetitions > 0 -> showPainScoreDialog()
                exitRequested -> onBackPressed()
                else -> resetUi()
            }
        } else {
            showMessageDialog(activity, response, true)
        }
    }

    /**
     * Submit starts disabled and is enabled by setPainScoreColor once both score buttons show a
     * chosen label; submit and cancel both dismiss the dialog and finish the activity.
     */
    private fun showPainScoreDialog() {
        painScoreDialog = MaterialDialog(this).customView(R.layout.dialog_pain_score)
        painScoreDialog?.apply {
            setCancelable(false)
            findViewById<AppCompatButton>(R.id.painScoreSubmit)?.isEnabled = false
        }
        painScoreDialog?.apply {
            findViewById<AppCompatButton>(R.id.painScoreSubmit)?.setOnClickListener {
                dismiss()
                finish()
            }
            findViewById<AppCompatButton>(R.id.painScoreCancel)?.setOnClickListener {
                dismiss()
                finish()
            }
            // Request code 2001 fills the beginning score and 2002 the finishing score in
            // onActivityResult.
            findViewById<AppCompatButton>(R.id.paineScoreOne)?.setOnClickListener {
                val intent = Intent(this@SittingLiftActivity, PainScoreActivity::class.java)
                intent.putExtra("painScoreFor", "SittingLift")
                this@SittingLiftActivity.startActivityForResult(intent, 2001)
            }
            findViewById<AppCompatButton>(R.id.paineScoreTwo)?.setOnClickListener {
                val intent = Intent(this@SittingLiftActivity, PainScoreActivity::class.java)
                intent.putExtra("painScoreFor", "SittingLift")
                this@SittingLiftActivity.startActivityForResult(intent, 2002)
            }
            show()
        }
    }

    override fun showError(errorMessage: String) {
        hideProgress()
        showErrorDialog(activity, errorMessage)
    }

    /**
     * getAppContext returns the activity itself, while getApplicationScopeContext returns the
     * application context.
     */
    override fun getAppContext(): Context = this
    fun getApplicationScopeContext(): Context = applicationContext

    /**
     * Clears only the per-repetition flags and repState; the high and low quality totals survive,
     * so counting continues across repetitions.
     */
    private fun resetCounters() {
        highRangeHit = false; greatRangeHit = false; lowRangeHit = false; keepGoingHit = false; targetRangeHit = false; goalReached = false; repState = 0; pendingCount = 0
    }

    override fun onRomDataLoaded(romDataModel: ROMDataModel) = applyRomAngle(romDataModel)

    private fun updateArc(model: ROMDataModel, shownAngle: Int) {
        findViewById<RepetitionsArcView>(R.id.repetitionsArcView)?.setData(
            targetsResponse?.result?.lowQualityExtension!!, targetsResponse?.result?.highQualityExtension!!,
            targetsResponse?.result?.lowQualityFlexion!!, targetsResponse?.result?.highQualityFlexion!!,
            shownAngle, exerciseType, model
        )
    }

    /**
     * For each reading: clamp the angle, redraw the arc, pick the avatar frame, update band
     * feedback and counts, then append the model to romHistory.
     */
    private fun applyRomAngle(model: ROMDataModel) {
        val romAngle = model.romAngle
        // Angles above 150 are shown as 150, angles below -2 as -2
        val shownAngle = if ((romAngle < 151 || romAngle > 255) && model.romAngle <= 255) {
            if (model.romAngle < -2) -2 else romAngle
        } else 150

        updateArc(model, shownAngle)
        // Since shownAngle stays within -2..150, every value lands in exactly one five-degree
        // bucket; for example 87 picks the 86_90 frame and -1 the negative frame.
        when (shownAngle) {
            in -5..-1 -> findViewById<AppCompatImageView>(R.id.avatarProgressImage)?.setImageResource(R.mipmap.sitting_lift_image_neg)
            in 0..5 -> findViewById<AppCompatImageView>(R.id.avatarProgressImage)?.setImageResource(R.mipmap.sitting_lift_image_0_5)
            in 6..10 -> findViewById<AppCompatImageView>(R.id.avatarProgressImage)?.setImageResource(R.mipmap.sitting_lift_image_6_10)
            in 11..15 -> findViewById<AppCompatImageView>(R.id.avatarProgressImage)?.setImageResource(R.mipmap.sitting_lift_image_11_15)
            in 16..20 -> findViewById<AppCompatImageView>(R.id.avatarProgressImage)?.setImageResource(R.mipmap.sitting_lift_image_16_20)
            in 21..25 -> findViewById<AppCompatImageView>(R.id.avatarProgressImage)?.setImageResource(R.mipmap.sitting_lift_image_21_25)
            in 26..30 -> findViewById<AppCompatImageView>(R.id.avatarProgressImage)?.setImageResource(R.mipmap.sitting_lift_image_26_30)
            in 31..35 -> findViewById<AppCompatImageView>(R.id.avatarProgressImage)?.setImageResource(R.mipmap.sitting_lift_image_31_35)
            in 36..40 -> findViewById<AppCompatImageView>(R.id.avatarProgressImage)?.setImageResource(R.mipmap.sitting_lift_image_36_40)
            in 41..45 -> findViewById<AppCompatImageView>(R.id.avatarProgressImage)?.setImageResource(R.mipmap.sitting_lift_image_41_45)
            in 46..50 -> findViewById<AppCompatImageView>(R.id.avatarProgressImage)?.setImageResource(R.mipmap.sitting_lift_image_46_50)
            in 51..55 -> findViewById<AppCompatImageView>(R.id.avatarProgressImage)?.setImageResource(R.mipmap.sitting_lift_image_51_55)
            in 56..60 -> findViewById<AppCompatImageView>(R.id.avatarProgressImage)?.setImageResource(R.mipmap.sitting_lift_image_56_60)
            in 61..65 -> findViewById<AppCompatImageView>(R.id.avatarProgressImage)?.setImageResource(R.mipmap.sitting_lift_image_61_65)
            in 66..70 -> findViewById<AppCompatImageView>(R.id.avatarProgressImage)?.setImageResource(R.mipmap.sitting_lift_image_66_70)
            in 71..75 -> findViewById<AppCompatImageView>(R.id.avatarProgressImage)?.setImageResource(R.mipmap.sitting_lift_image_71_75)
            in 76..80 -> findViewById<AppCompatImageView>(R.id.avatarProgressImage)?.setImageResource(R.mipmap.sitting_lift_image_76_80)
            in 81..85 -> findViewById<AppCompatImageView>(R.id.avatarProgressImage)?.setImageResource(R.mipmap.sitting_lift_image_81_85)
            in 86..90 -> findViewById<AppCompatImageView>(R.id.avatarProgressImage)?.setImageResource(R.mipmap.sitting_lift_image_86_90)
            in 91..95 -> findViewById<AppCompatImageView>(R.id.avatarProgressImage)?.setImageResource(R.mipmap.sitting_lift_image_91_95)
            in 96..100 -> findViewById<AppCompatImageView>(R.id.avatarProgressImage)?.setImageResource(R.mipmap.sitting_lift_image_96_100)
            in 101..105 -> findViewById<AppCompatImageView>(R.id.avatarProgressImage)?.setImageResource(R.mipmap.sitting_lift_image_101_105)
            in 106..110 -> findViewById<AppCompatImageView>(R.id.avatarProgressImage)?.setImageResource(R.mipmap.sitting_lift_image_106_110)
            in 111..115 -> findViewById<AppCompatImageView>(R.id.avatarProgressImage)?.setImageResource(R.mipmap.sitting_lift_image_111_115)
            in 116..120 -> findViewById<AppCompatImageView>(R.id.avatarProgressImage)?.setImageResource(R.mipmap.sitting_lift_image_116_120)
            in 121..125 -> findViewById<AppCompatImageView>(R.id.avatarProgressImage)?.setImageResource(R.mipmap.sitting_lift_image_121_125)
            in 126..130 -> findViewById<AppCompatImageView>(R.id.avatarProgressImage)?.setImageResource(R.mipmap.sitting_lift_image_126_130)
            in 131..135 -> findViewById<AppCompatImageView>(R.id.avatarProgressImage)?.setImageResource(R.mipmap.sitting_lift_image_131_135)
            in 136..140 -> findViewById<AppCompatImageView>(R.id.avatarProgressImage)?.setImageResource(R.mipmap.sitting_lift_image_136_140)
            in 141..145 -> findViewById<AppCompatImageView>(R.id.avatarProgressImage)?.setImageResource(R.mipmap.sitting_lift_image_141_145)
            in 146..150 -> findViewById<AppCompatImageView>(R.id.avatarProgressImage)?.setImageResource(R.mipmap.sitting_lift_image_146_150)
        }
        updateProgress(shownAngle)
        romHistory.add(model)
    }


    /**
     * low1 and high1 are the extension thresholds and low2 and high2 the flexion ones; with
     * example values high1=0, low1=10, low2=80, high2=90 the bands are: 0 or less great, 1..10
     * low, 11..79 neutral, 80..89 keep going, 90 or more high.
     */
    private fun updateProgress(shownAngle: Int) {
        val low1 = targetsResponse?.result?.lowQualityExtension!!
        val high1 = targetsResponse?.result?.highQualityExtension!!
        val low2 = targetsResponse?.result?.lowQualityFlexion!!
        val high2 = targetsResponse?.result?.highQualityFlexion!!
        findViewById<AppCompatTextView>(R.id.inclinationAngle)?.text = "${shownAngle.toString()}°"
        // Neutral band: feedback is cleared and the method returns early, so no repetition check
        // or log line runs for these readings.
        if ((low1 + 1 <= shownAngle) && (low2 > shownAngle)) {
            findViewById<RelativeLayout>(R.id.canvasArc)?.setBackgroundColor(getColor(R.color.color_primary))
            findViewById<ConsensusTextView>(R.id.textStatus)?.text = ""
            return
        } else if ((((high1 + 1) <= shownAngle) && (low1 >= shownAngle))) {
            goalReached = true; lowRangeHit = true
            findViewById<RelativeLayout>(R.id.canvasArc)?.setBackgroundColor(getColor(R.color.color_primary))
            findViewById<ConsensusTextView>(R.id.textStatus)?.text = getString(R.string.keep_going)
        } else if ((shownAngle <= high1)) {
            goalReached = true; greatRangeHit = true
            findViewById<RelativeLayout>(R.id.canvasArc)?.setBackgroundColor(getColor(R.color.goallayout))
            findViewById<ConsensusTextView>(R.id.textStatus)?.text = getString(R.string.greate_job)
        } else {
            // repState reaches 2 when the flexion range is hit again after the extension range
            if ((low2 <= shownAngle) && (high2 > shownAngle)) {
                targetRangeHit = true; keepGoingHit = true
                findViewById<RelativeLayout>(R.id.canvasArc)?.setBackgroundColor(getColor(R.color.color_primary))
                findViewById<ConsensusTextView>(R.id.textStatus)?.setText(R.string.keep_going)
                // The first flexion reading anchors the repetition (0 to 1); a later one completes
                // it (to 2) only if an extension band was hit in between.
                if (repState == 0) repState = 1 else if (lowRangeHit || greatRangeHit) repState = 2
            } else if ((shownAngle >= high2)) {
                targetRangeHit = true; highRangeHit = true
                findViewById<RelativeLayout>(R.id.canvasArc)?.setBackgroundColor(getColor(R.color.goallayout))
                findViewById<ConsensusTextView>(R.id.textStatus)?.setText(R.string.greate_job)
                // Skipped when the keep-going band was already passed on the way up, since that
                // reading already advanced repState.
                if (!keepGoingHit) {
                    if (repState == 0) repState = 1 else if (lowRangeHit || greatRangeHit) repState = 2
                }
            }
        }
        // Trace with thresholds 0, 10, 80, 90: readings 85, 5, 85 reach repState 2 with
        // lowRangeHit and keepGoingHit and count one low-quality repetition; readings 95, -2, 95
        // count a high-quality one through highRangeHit and greatRangeHit.
        if (repState == 2) {
            // Each path that sets repState to 2 also satisfies one of these two branches, so every
            // 2 yields exactly one count, and the high-quality check wins when both apply.
            if (highRangeHit && greatRangeHit) {
                highQualityCount++
                findViewById<ConsensusTextView>(R.id.textStatus)?.setText(R.string.outstanding_reps)
                resetCounters()
            } else if ((lowRangeHit && keepGoingHit) || (lowRangeHit && highRangeHit) || (greatRangeHit && keepGoingHit)) {
                findViewById<ConsensusTextView>(R.id.textStatus)?.setText(R.string.rep_complete)
                lowQualityCount++
                resetCounters()
            }
            // exerciseData is refreshed only when a repetition is counted, so it always matches
            // the two totals.
            exerciseData.repetitions = highQualityCount + lowQualityCount
            exerciseData.highQualityRepetitions = highQualityCount
            exerciseData.lowQualityRepetitions = lowQualityCount
            val target = lowQualityCount + highQualityCount
            findViewById<AppCompatTextView>(R.id.sittingLiftRepetitions)?.text = String.format(getString(R.string.exercise_string), target, targetRepetitions)
        }
        Log.i("ArcView", "High count: $highQualityCount , low count: $lowQualityCount")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK results are applied; data must then be non-null, and a missing PainScore
        // extra falls back to 0.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                2001 -> {
                    exerciseData.beginningPainScore = data?.getIntExtra("PainScore", 0)!!
                    // The pain-score dialog must still exist, because the !! on the button lookup
                    // throws otherwise.
                    val button = painScoreDialog?.findViewById<AppCompatButton>(R.id.paineScoreOne)
                    setPainScoreColor(button!!, data.getIntExtra("PainScore", 0))
                }
                2002 -> {
                    exerciseData.finishingPainScore = data?.getIntExtra("PainScore", 0)!!
                    val button = painScoreDialog?.findViewById<AppCompatButton>(R.id.paineScoreTwo)
                    setPainScoreColor(button!!, data.getIntExtra("PainScore", 0))
                }
            }
        }
    }

    /**
     * Scores 0..10 map to a colour and a label shared by adjacent pairs (0-1, 2-3, 4-5, 6-7, 8-9,
     * then 10 alone); any other value leaves the button unchanged.
     */
    private fun setPainScoreColor(button: AppCompatButton, painScore: Int) {
        when (painScore) {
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
        // A button counts as picked once its text no longer equals the literal "Select Pain
        // Score", ignoring case; a missing button also counts, since null text never equals it.
        // Nothing here disables submit again.
        val firstPicked = !painScoreDialog?.findViewById<AppCompatButton>(R.id.paineScoreOne)?.text?.toString().equals("Select Pain Score", ignoreCase = true)
        val secondPicked = !painScoreDialog?.findViewById<AppCompatButton>(R.id.paineScoreTwo)?.text?.toString().equals("Select Pain Score", ignoreCase = true)
        if (firstPicked && secondPicked) {
            painScoreDialog?.findViewById<AppCompatButton>(R.id.painScoreSubmit)?.isEnabled = true
        }
    }

    override fun onDeviceNotFound() {
        hideProgress()
        showMessageDialog(activity, getString(R.string.tp_not_found), true)
    }

    /**
     * Bluetooth going off during a session aborts at once: any countdown and its dialog are
     * dropped, and the abort dialog offers pain scoring if repetitions were counted.
     */
    override fun onBluetoothOff() {
        connectionPending = false
        if (exerciseRunning) {
            if (reconnectTimer != null) {
                reconnectTimer?.cancel()
                reconnectTimer = null
                reconnectDialog?.dismiss()
            }
            val message = getString(R.string.ble_switched_off_aborting_warning)
            showAbortDialog(message, exerciseData.repetitions)
            exerciseRunning = false
        }
    }

    override fun onDisconnected() {
        connected = false;
        // A disconnect with Bluetooth off is left to onBluetoothOff, and outside a session only
        // connected is cleared.
        if (!BluetoothUtil.isBluetoothEnabled()) return
        if (!exerciseRunning) return

        // Replaces any earlier countdown so that only one timer and one dialog exist.
        if (reconnectTimer != null) {
            reconnectTimer?.cancel()
            reconnectTimer = null
            if (reconnectDialog != null) {
                if (reconnectDialog!!.isShowing) reconnectDialog!!.dismiss()
                reconnectDialog = null
            }
        }

        reconnectDialog = createReconnectDialog()
            .also {
                it.findViewById<ConsensusTextView>(R.id.connectionTimerMessage)?.setText(R.string.ble_reconnection_message)
                it.show()
            }

        // Runs 20 s, ticking about once a second; a reconnection seen on a tick calls requestStop
        // so onSaved restarts the scan, and a session still disconnected at the end is aborted
        // with the counts so far.
        reconnectTimer = object : CountDownTimer(20000, 1000) {
            override fun onFinish() {
                when (connected) {
                    true -> requestStop()
                    else -> {
                        val message = getString(R.string.ble_switched_off_aborting_warning)
                        showAbortDialog(message, exerciseData.repetitions)
                        exerciseRunning = false
                    }
                }
                reconnectDialog?.dismiss()
                reconnectTimer = null
            }

            override fun onTick(millisUntilFinished: Long) {
                val timerText = reconnectDialog?.findViewById<AppCompatTextView>(R.id.dialogConnectionTimer)?.text
                // The seconds shown are parsed from the dialog text and decremented, so the
                // layout's initial text must be an integer or toInt throws; millisUntilFinished is
                // not used for the display.
                val reconnectionTime = timerText.toString().toInt() - 1
                reconnectDialog?.findViewById<AppCompatTextView>(R.id.dialogConnectionTimer)?.text = reconnectionTime.toString()
                if (connected) {
                    requestStop()
                    reconnectDialog?.dismiss()
                    reconnectTimer?.cancel()
                    reconnectTimer = null
                }
            }
        }
        reconnectTimer?.start()
    }

    override fun onUnavailable() {
        hideProgress()
        // The dropped-connection message is shown only when no session is running.
        if (!exerciseRunning) showMessageDialog(activity, getString(R.string.blue_ble_connection_dropped), true)
    }

    override fun onDeviceError(deviceType: String, reason: String) {
        // During a session the scan is stopped and rollingBack set, so onSaved shows the rollback
        // dialog with rollbackMessage; a reason containing the fallen string picks the fallen
        // wording.
        if (exerciseRunning) {
            rollingBack = true
            presenter.stopRomScan(activity)
            rollbackMessage = if (reason.contains(getString(R.string.fallen_string))) getString(R.string.fallen_rollback_warning) else String.format(getString(R.string.rolling_back_message), deviceType, reason)
        } else if (!detachedDialogShown) {
            if (reason.contains(getString(R.string.fallen_string))) showDetachedDialog(String.format(getString(R.string.tp_device_fallen_message), deviceType))
            else showDetachedDialog(String.format(getString(R.string.tp_detached_message), deviceType))
        }
    }

    override fun onStatusMessage(message: String) {
        hideProgress()
        showMessageDialog(activity, message, true)
    }

    override fun onConnected() {
        connected = true;
    }

    /**
     * Same countdown as onDisconnected but with the tibia message and an extra condition: the scan
     * restarts only once onResumeReconnect sets reconnectEnabled while connected, else the session
     * aborts after 20 s. Unlike onDisconnected it does not check whether Bluetooth is on.
     */
    override fun onPauseReconnect() {
        reconnectEnabled = false
        if (!exerciseRunning) return

        if (reconnectTimer != null) {
            reconnectTimer?.cancel()
            reconnectTimer = null
            if (reconnectDialog != null) {
                if (reconnectDialog!!.isShowing) reconnectDialog!!.dismiss()
                reconnectDialog = null
            }
        }

        reconnectDialog = createReconnectDialog()
            .also {
                it.findViewById<ConsensusTextView>(R.id.connectionTimerMessage)?.setText(R.string.tibia_ble_reconnection_message)
                it.show()
            }

        reconnectTimer = object : CountDownTimer(20000, 1000) {
            override fun onFinish() {
                when {
                    connected && reconnectEnabled -> requestStop()
                    else -> {
                        val message = getString(R.string.ble_switched_off_aborting_warning)
                        showAbortDialog(message, exerciseData.repetitions)
                        exerciseRunning = false
                    }
                }
                reconnectDialog?.dismiss()
                reconnectTimer = null
            }

            override fun onTick(millisUntilFinished: Long) {
                val timerText = reconnectDialog?.findViewById<AppCompatTextView>(R.id.dialogConnectionTimer)?.text
                val remaining = timerText.toString().toInt() - 1
                reconnectDialog?.findViewById<AppCompatTextView>(R.id.dialogConnectionTimer)?.text = remaining.toString()

                if (connected && reconnectEnabled) {
                    requestStop()
                    reconnectDialog?.dismiss()
                    reconnectTimer?.cancel()
                    reconnectTimer = null
                }
            }
        }
        reconnectTimer?.start()
    }

    override fun onResumeReconnect() {
        reconnectEnabled = true
    }

    override fun onOperationError(success: Boolean, message: String) {
        hideProgress()
        // Errors during a session abort with the message plus a suffix; otherwise the message goes
        // through onValidated, which shows it as a failure when success is false.
        if (exerciseRunning) {
            val errorMessage = "$message${getString(R.string.aborting_current_operation)}"
            showAbortDialog(errorMessage, exerciseData.repetitions)
        } else {
            onValidated(success, message)
        }
    }

    /**
     * total is taken when the dialog is built, so repetitions counted afterwards are not
     * considered; if errorDialogShown is already set, no dialog is shown.
     */
    private fun showAbortDialog(message: String, total: Int) {
        if (!errorDialogShown) {
            MaterialDialog(this).show {
                title(res = R.string.app_generic_name)
                message(text = message)
                cancelable(false)
                positiveButton(R.string.ok) {
                    rollingBack = false
                    errorDialogShown = false
                    if (total > 0) showPainScoreDialog() else resetUi()
                }
            }
        }
        errorDialogShown = true
    }

    /**
     * OK discards the session: the UI is reset, romHistory cleared and exerciseData reset, so no
     * pain scoring follows a rollback.
     */
    private fun showRollbackDialog(message: String) {
        if (!errorDialogShown) {
            MaterialDialog(this).show {
                title(res = R.string.app_generic_name)
                message(text = message)
                cancelable(false)
                positiveButton(R.string.ok) {
                    rollingBack = false
                    errorDialogShown = false
                    resetUi()
                    romHistory.clear()
                    exerciseData.resetData()
                }
            }
        }
        errorDialogShown = true
    }

    /**
     * Not cancelable, so only the countdown code dismisses it.
     */
    private fun createReconnectDialog() = MaterialDialog(this)
        .customView(R.layout.dialog_bluetooth_reconnection_timer)
        .apply { setCancelable(false) }

    /**
     * Marks this stop as a restart for onSaved rather than the end of the session.
     */
    private fun requestStop() {
        stopRequested = true
        presenter.stopRomScan(activity)
    }

    private fun showDetachedDialog(message: String) {
        MaterialDialog(this).show {
            title(res = R.string.app_generic_name)
            message(text = message)
            cancelable(false)
            positiveButton(R.string.ok) {
                detachedDialogShown = false
            }
        }
        detachedDialogShown = true
    }

    /**
     * Confirming sets exitRequested and stops the scan; leaving then happens from onSaved, unless
     * a rollback or pain-score dialog takes precedence.
     */
    private fun showExitDialog() {
        MaterialDialog(this).show {
            title(res = R.string.app_generic_name)
            message(R.string.exercise_exit_warning)
            cancelable(false)
            positiveButton(R.string.logout_yes) {
                exitRequested = true
                presenter.stopRomScan(activity)
            }
            negativeButton(R.string.logout_no)
        }
    }

    public override fun onDestroy() {
        // The countdown is cancelled before the presenter stops, so no tick or finish runs after
        // destruction.
        reconnectTimer?.cancel()
        presenter.stop()
        super.onDestroy()
    }

    /**
     * Back leaves only when no session is running; during one it asks for confirmation through the
     * exit dialog.
     */
    override fun onBackPressed() {
        if (!exerciseRunning) {
            presenter.stop()
            super.onBackPressed()
        } else showExitDialog()
    }

    /**
     * The toolbar back arrow goes through onBackPressed, so it gets the same session check.
     */
    private fun setupToolbar() {
        findViewById<ConsensusTextView>(R.id.screenTitle)?.text = getString(R.string.sitting_lift)
        findViewById<CircleImageView>(R.id.ivUserProfile)?.visibility = View.INVISIBLE
        findViewById<AppCompatImageView>(R.id.ivBackButton)?.visibility = View.VISIBLE
        findViewById<AppCompatImageView>(R.id.ivBackButton)?.setOnClickListener {
            onBackPressed()
        }
    }
}
