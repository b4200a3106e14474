/*
 * Runs the sit-to-stand exercise screen: it loads the day's angle targets through the presenter,
 * feeds each sensor angle reading into a rep-counting state machine, and redraws the avatar, arc,
 * angle and counters on every reading. The presenter answers through callbacks: onTargetsLoaded
 * has to arrive before any reading, because the thresholds are read with !!, and onExerciseStarted
 * and onExerciseStopped switch exerciseRunning and the button label. When a stop is reported, the
 * state flags and the repetition total choose between a reset dialog, the pain score dialog and
 * leaving the screen. A lost connection starts a 20-second countdown dialog that either restarts
 * the scan or aborts, and alertShown and messageShown keep a second abort/reset dialog or device
 * alert from opening while one is up.
 */
package com.lanlero.features.commonfeatures.sittostandexercise

import android.annotation.SuppressLint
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
import app.ble.scan.BleRomPresenter
import app.ble.scan.BluetoothUtil
import app.ble.scan.NetworkUtil
import app.ble.scan.WeeklyTargetsContracts.WeeklyTargetsPresenter
import app.ble.scan.WeeklyTargetsContracts.WeeklyTargetsView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.lanlero.features.patient.painscore.PainScoreActivity
import com.lanlero.hp.R
import com.lanlero.models.exercisedata.DailyPatientsExerciseData
import com.lanlero.models.romdata.ROMDataModel
import com.lanlero.models.weeklygoals.DailyExerciseTargetsResponse
import com.lanlero.shared.customviews.exerciseviews.RepetitionsArcView
import com.lanlero.shared.customviews.textview.ConsensusTextView
import de.hdodenhof.circleimageview.CircleImageView

class SitToStandActivity : BaseActivity(), WeeklyTargetsView {

	/* Dialog */
	private var painScoreDialog: MaterialDialog? = null

	/**
	 * Stays null until a successful onTargetsLoaded; resetExerciseView, updateArc and updateAngle
	 * read its thresholds with !!, so they throw if called before then.
	 */
	private var dailyTargets: DailyExerciseTargetsResponse? = null
	/**
	 * Holds the high, low and combined repetition totals plus the beginning and finishing pain
	 * scores; only showResetDialog calls resetData on it, and resetExerciseView leaves it alone.
	 */
	private var exerciseData = DailyPatientsExerciseData()
	/**
	 * Every raw reading passed to processRomData is appended here; the list is emptied only when
	 * the reset dialog is confirmed.
	 */
	private var romDataList = ArrayList<ROMDataModel>()

	/* Exercise Control */
	private var exerciseRunning = false
	/**
	 * Chosen by onDeviceFallen and shown by showResetDialog once the stop that onDeviceFallen
	 * requested is reported.
	 */
	private var pendingMessage = ""
	/**
	 * True while a device alert is open; onDeviceFallen shows no further alert until that alert's
	 * OK clears it.
	 */
	private var messageShown = false
	/**
	 * Shared by the abort and reset dialogs: while it is true neither opens again, and only their
	 * OK buttons clear it.
	 */
	private var alertShown = false
	/**
	 * Set when a device falls during the exercise, so that onExerciseStopped opens the reset
	 * dialog instead of the pain score dialog; the abort or reset dialog's OK clears it.
	 */
	private var rollbackPending = false

	/* Counters */
	private var repState = 0
	private var goalReached = false
	private var setCompleted = false
	private var lowCounter = 0
	private var lowQualityRepetitions = 0
	private var highQualityRepetitions = 0

	/* State Flags */
	private var keepGoingHigh = false
	/**
	 * keepGoingLow and keepGoingHigh record that the current rep reached the low- or high-quality
	 * flexion band; resetRepState clears both after each counted rep.
	 */
	private var keepGoingLow = false
	/**
	 * lowSideReached and highSideReached record which extension band, low or high quality, the
	 * current rep reached.
	 */
	private var lowSideReached = false
	private var highSideReached = false

	private var targetRepetitions = 0
	/**
	 * Passed to fetchDailyTargets and to every RepetitionsArcView.setData call.
	 */
	private val repetitionsPerSet = 3

	/* Connection */
	private var connectionTimer: CountDownTimer? = null
	/**
	 * Replaced together with connectionTimer each time a new reconnection countdown starts.
	 */
	private var connectionDialog: MaterialDialog? = null
	private var reconnectPending = false
	/**
	 * Cleared by onDeviceReconnecting and set again by onScreenResumed; a running countdown
	 * restarts the scan once it is true.
	 */
	private var screenActive = true
	/**
	 * Cleared by onConnectionLost and set by onForegroundRestored; the lost-connection countdown
	 * needs both this and screenActive to be true before it restarts the scan.
	 */
	private var foregroundActive = true
	/**
	 * Set by requestExit, so the next onExerciseStopped restarts the scan after 500 ms instead of
	 * ending the session.
	 */
	private var exitRequested = false
	/**
	 * Set when the user confirms leaving; a successful stop with no repetitions and no pending
	 * rollback then closes the screen through onBackPressed.
	 */
	private var exitConfirmed = false

	/* Presenter */
	private val presenter: WeeklyTargetsPresenter = BleRomPresenter(this)

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// The layout is inflated first because setupHeader and bindStartStopButton look up its
		// views.
		setContentView(R.layout.activity_exercise_sit_to_stand)

		setupHeader()
		bindStartStopButton()

		presenter.startBleService(activity)
		showProgress(false)

		// The targets come back through onTargetsLoaded, and readings cannot be processed until
		// they do.
		presenter.fetchDailyTargets(repetitionsPerSet)
	}

	private fun bindStartStopButton() {

		findViewById<AppCompatButton>(R.id.startStopSSExercise).setOnClickListener {

			var btnStartStopStandup = findViewById<AppCompatButton>(R.id.startStopSSExercise)

			// The button stays disabled for one second after each tap, so a quick second tap
			// cannot send a start and a stop back to back.
			btnStartStopStandup.isEnabled = false
			Handler().postDelayed({
				var btnStartStopStandup = findViewById<AppCompatButton>(R.id.startStopSSExercise)

				btnStartStopStandup.isEnabled = true
			}, 1000)

			toggleExercise()
		}
	}

	/**
	 * Puts the screen back to its idle look and zeroes the quality counters and per-rep flags,
	 * redrawing the arc at -90 with no reading, as onTargetsLoaded does; it needs dailyTargets to
	 * be loaded.
	 */
	private fun resetExerciseView() {

		resetRepState()

		var btnStartStopStandup = findViewById<AppCompatButton>(R.id.startStopSSExercise)
		btnStartStopStandup.text = getString(R.string.start)
		var tvAngle = findViewById<ConsensusTextView>(R.id.inclinationAngle)
		tvAngle.text = getString(R.string.blank_inclination)

		var tvStatus = findViewById<ConsensusTextView>(R.id.textStatus)
		tvStatus.text = ""

		var tvCounts = findViewById<ConsensusTextView>(R.id.exerciseRepetitionsCount)
		tvCounts.text = String.format(getString(R.string.exercise_string), 0, targetRepetitions)

		var imgAvatar = findViewById<AppCompatImageView>(R.id.exerciseRepetitionAvatar)
		imgAvatar.setImageResource(R.mipmap.sitting_lift_image_86_90)

		var repetitionsArcView = findViewById<RepetitionsArcView>(R.id.sitToStandRepetition)
		repetitionsArcView.setData(
			dailyTargets?.result?.lowQualityExtension!!,
			dailyTargets?.result?.highQualityExtension!!,
			dailyTargets?.result?.lowQualityFlexion!!,
			dailyTargets?.result?.highQualityFlexion!!,
			-90, repetitionsPerSet,
			null
		)

		var canvasArc = findViewById<RelativeLayout>(R.id.canvasArc)
		canvasArc.setBackgroundColor(getColor(R.color.color_primary))

		// reset state
		goalReached = false
		setCompleted = false
		lowQualityRepetitions = 0
		highQualityRepetitions = 0
		keepGoingHigh = false
		keepGoingLow = false
		lowSideReached = false
		highSideReached = false
		lowCounter = 0
		repState = 0
	}

	/**
	 * Checks the network first and then Bluetooth, and either failure returns before the progress
	 * indicator is shown; with Bluetooth off it only asks for it to be enabled, so this tap does
	 * not start the exercise.
	 */
	private fun toggleExercise() {

		if (!NetworkUtil.INSTANCE.isNetworkAvailable(activity)) {
			hideProgress()
			showMessageDialog(
				activity,
				getString(R.string.lost_internet_connection),
				true
			)
			return
		}

		if (!BluetoothUtil.isBluetoothEnabled()) {
			reconnectPending = false
			BluetoothUtil.requestEnable(activity)
			return
		}

		showProgress(true)

		val btn = findViewById<AppCompatButton>(R.id.startStopSSExercise)

		// Only a label equal to "start", ignoring case, starts the scan; any other label, such as
		// the stop text set by onExerciseStarted, sends a stop.
		if (
			btn.text.toString().equals(
				"start",
				true
			)
		) {
			presenter.startRomScan(activity)
		} else {
			presenter.stopRom(activity)
		}
	}

	/**
	 * On failure only the message is shown and dailyTargets stays null. On success it fills in the
	 * week label, the target count and the initial arc; targetedRepetions and the four thresholds
	 * are read with !!, so a response missing any of them throws.
	 */
	override fun onTargetsLoaded(
		success: Boolean,
		response: DailyExerciseTargetsResponse?,
		message: String
	) {
		hideProgress()

		if (!success) {
			showMessageDialog(
				activity,
				message,
				true
			)
			return
		}

		dailyTargets = response

		findViewById<ConsensusTextView>(R.id.weekInformation).text =
			"WEEK " +
					response?.result?.weekName

		targetRepetitions =
			response?.result?.targetedRepetions!!

		findViewById<ConsensusTextView>(R.id.exerciseRepetitionsCount).text =
			String.format(
				getString(R.string.exercise_string),
				0,
				targetRepetitions
			)

		findViewById<RepetitionsArcView>(R.id.sitToStandRepetition).setData(
			response.result?.lowQualityExtension!!,
			response.result?.highQualityExtension!!,
			response.result?.lowQualityFlexion!!,
			response.result?.highQualityFlexion!!,
			-90,
			repetitionsPerSet,
			null
		)
	}

	/**
	 * Success switches the button to its stop label and marks the exercise running, which sends
	 * later connection and device events down their in-exercise branches; failure only shows the
	 * message.
	 */
	override fun onExerciseStarted(success: Boolean, response: String) {

		hideProgress()

		if (success) {

			findViewById<AppCompatButton>(R.id.startStopSSExercise).text = getString(R.string.stop)
			exerciseRunning = true

		} else {

			showMessageDialog(
				activity,
				response,
				true
			)
		}
	}

	/**
	 * Handles every stop report. A stop requested by requestExit restarts the scan after 500 ms
	 * and keeps the counts, the view and exerciseRunning as they are. Any other stop clears
	 * exerciseRunning and resets the view. On success it then picks one follow-up: the reset
	 * dialog after a fall, the pain score dialog when exerciseData holds at least one repetition,
	 * leaving the screen when exit was confirmed, or otherwise one more reset. For example, a stop
	 * after 4 counted reps with no fall opens the pain score dialog.
	 */
	override fun onExerciseStopped(success: Boolean, response: String) {

		if (exitRequested) {
			Handler().postDelayed({
				presenter.startRomScan(activity)
				exitRequested = false
			}, 500)
			return
		}

		exerciseRunning = false
		val bpHRepetitions =
			exerciseData.repetitions

		resetExerciseView()

		hideProgress()

		if (success) {

			findViewById<AppCompatButton>(R.id.startStopSSExercise).text =
				getString(R.string.start)

			if (rollbackPending) {
				showResetDialog(
					pendingMessage
				)
			} else if (bpHRepetitions > 0) {
				showPainScoreDialog()
			} else {
				if (exitConfirmed) {
					onBackPressed()
				} else {
					resetExerciseView()
				}
			}

		} else {

			showMessageDialog(
				activity,
				response,
				true
			)
		}
	}

	/**
	 * The dialog is kept in painScoreDialog so onActivityResult can relabel its buttons. It cannot
	 * be cancelled, and both submit and cancel close it and finish the activity.
	 */
	private fun showPainScoreDialog() {
		painScoreDialog =
			MaterialDialog(this).customView(R.layout.dialog_pain_score)
		painScoreDialog?.setCancelable(false)
		// Submit starts disabled; setPainScoreButton enables it once both pain buttons show a
		// chosen score.
		painScoreDialog?.findViewById<AppCompatButton>(R.id.painScoreSubmit)?.isEnabled = false

		painScoreDialog?.let {
			it.findViewById<AppCompatButton>(R.id.painScoreSubmit).setOnClickListener(
				DismissFinishListener(
					it,
					this
				)
			)
			it.findViewById<AppCompatButton>(R.id.painScoreCancel).setOnClickListener(
				CancelFinishListener(
					it,
					this
				)
			)
			// The first button asks for the beginning score under request 2001, and the second
			// uses 2002 through PainScoreTwoListener.
			it.findViewById<AppCompatButton>(R.id.paineScoreOne).setOnClickListener {
				val intent = Intent(this, PainScoreActivity::class.java)
				intent.putExtra("painScoreFor", "SitToStand")
				startActivityForResult(intent, 2001)
			}
			it.findViewById<AppCompatButton>(R.id.paineScoreTwo).setOnClickListener(
				PainScoreTwoListener(
					it,
					this
				)
			)
			it.show()
		}

	}

	override fun showError(errorMessage: String) {
		hideProgress()
		showErrorDialog(activity, errorMessage)
	}

	/**
	 * Clears only the per-rep flags and repState so the next rep starts fresh; unlike
	 * resetExerciseView, it keeps the quality counters.
	 */
	private fun resetRepState() {

		keepGoingHigh = false
		highSideReached = false

		lowSideReached = false
		keepGoingLow = false

		setCompleted = false
		goalReached = false

		repState = 0

		lowCounter = 0
	}

	override fun onRomData(romDataModel: ROMDataModel) {
		processRomData(romDataModel)
	}

	private fun updateArc(
		romDataModel: ROMDataModel,
		convertedAngle: Int
	) {

		var repetitionsArcView =
			findViewById<RepetitionsArcView>(R.id.sitToStandRepetition)

		repetitionsArcView.setData(
			dailyTargets?.result?.lowQualityExtension!!,
			dailyTargets?.result?.highQualityExtension!!,
			dailyTargets?.result?.lowQualityFlexion!!,
			dailyTargets?.result?.highQualityFlexion!!,
			convertedAngle,
			repetitionsPerSet,
			romDataModel
		)
	}

	/**
	 * Clamps the raw angle before use: 110 to 255 becomes 110, above 255 becomes 0, below -2
	 * becomes -2, and other values pass through. For example, 130 gives 110, 300 gives 0, -7 gives
	 * -2 and 42 stays 42. The clamped angle drives the arc, the avatar and rep counting, while the
	 * raw reading is what goes into romDataList.
	 */
	private fun processRomData(romDataModel: ROMDataModel) {
		var convertedAngle = romDataModel.romAngle

		if (110 <= romDataModel.romAngle && 255 >= romDataModel.romAngle) {
			convertedAngle = 110
		} else if (romDataModel.romAngle > 255) {
			convertedAngle = 0
		} else if (romDataModel.romAngle < -2) {
			convertedAngle = -2
		}

		updateArc(
			romDataModel,
			convertedAngle
		)

		// Avatar
		var imgView =
			findViewById<AppCompatImageView>(R.id.exerciseRepetitionAvatar)

		// After clamping, every angle from -2 to 110 falls into one branch in 5-degree steps; 42
		// picks the 40_45 frame and 110 picks the 105_110 frame.
		when (convertedAngle) {
			in -5..-1 -> imgView.setImageResource(R.mipmap.sit_to_stand_0)
			in 0..5 -> imgView.setImageResource(R.mipmap.sit_to_stand_0_5)
			in 6..10 -> imgView.setImageResource(R.mipmap.sit_to_stand_5_10)
			in 11..15 -> imgView.setImageResource(R.mipmap.sit_to_stand_10_15)
			in 16..20 -> imgView.setImageResource(R.mipmap.sit_to_stand_15_20)
			in 21..25 -> imgView.setImageResource(R.mipmap.sit_to_stand_20_25)
			in 26..30 -> imgView.setImageResource(R.mipmap.sit_to_stand_25_30)
			in 31..35 -> imgView.setImageResource(R.mipmap.sit_to_stand_30_35)
			in 36..40 -> imgView.setImageResource(R.mipmap.sit_to_stand_35_40)
			in 41..45 -> imgView.setImageResource(R.mipmap.sit_to_stand_40_45)
			in 46..50 -> imgView.setImageResource(R.mipmap.sit_to_stand_45_50)
			in 51..55 -> imgView.setImageResource(R.mipmap.sit_to_stand_50_55)
			in 56..60 -> imgView.setImageResource(R.mipmap.sit_to_stand_55_60)
			in 61..65 -> imgView.setImageResource(R.mipmap.sit_to_stand_60_65)
			in 66..70 -> imgView.setImageResource(R.mipmap.sit_to_stand_65_70)
			in 71..75 -> imgView.setImageResource(R.mipmap.sit_to_stand_70_75)
			in 76..80 -> imgView.setImageResource(R.mipmap.sit_to_stand_75_80)
			in 81..85 -> imgView.setImageResource(R.mipmap.sit_to_stand_80_85)
			in 86..90 -> imgView.setImageResource(R.mipmap.sit_to_stand_85_90)
			in 91..95 -> imgView.setImageResource(R.mipmap.sit_to_stand_90_95)
			in 96..100 -> imgView.setImageResource(R.mipmap.sit_to_stand_95_100)
			in 101..105 -> imgView.setImageResource(R.mipmap.sit_to_stand_100_105)
			in 106..115,
			in 146..150 -> imgView.setImageResource(R.mipmap.sit_to_stand_105_110)
		}

		updateAngle(convertedAngle)
		romDataList.add(romDataModel)
	}

	/**
	 * Sorts the clamped angle into bands and drives the rep state machine. The bands, from low
	 * angle to high, are: at or below highQualityExtension; up to lowQualityExtension; a neutral
	 * band that clears the status and returns; lowQualityFlexion up to highQualityFlexion - 1; and
	 * at or above highQualityFlexion. The extension bands only mark which side was reached, and
	 * repState moves only in the flexion bands. Example with lowQualityExtension 10,
	 * highQualityExtension 5, lowQualityFlexion 70 and highQualityFlexion 80: 85 gives state 1, 3
	 * marks the high side, and another 85 gives state 2 and counts one high-quality rep.
	 */
	@SuppressLint("SetTextI18n")
	private fun updateAngle(convertedAngle: Int) {

		var lowQualityExtension = dailyTargets?.result?.lowQualityExtension!!
		var highQualityExtension = dailyTargets?.result?.highQualityExtension!!

		var lowQualityFlexion = dailyTargets?.result?.lowQualityFlexion!!
		var highQualityFlexion = dailyTargets?.result?.highQualityFlexion!!

		findViewById<ConsensusTextView>(R.id.inclinationAngle).text = "$convertedAngle°"

		// Between the extension and flexion targets: nothing to count
		if (
			lowQualityExtension + 1 <= convertedAngle &&
			lowQualityFlexion - 1 >= convertedAngle
		) {

			val canvasArc =
				findViewById<RelativeLayout>(
					R.id.canvasArc
				)

			canvasArc.setBackgroundColor(
				getColor(
					R.color.color_primary
				)
			)

			val status =
				findViewById<ConsensusTextView>(
					R.id.textStatus
				)

			status.text = ""

			return
		}

		// Low quality extension
		if (
			highQualityExtension + 1 <= convertedAngle &&
			lowQualityExtension >= convertedAngle
		) {

			goalReached = true
			lowSideReached = true

			val canvasArc =
				findViewById<RelativeLayout>(
					R.id.canvasArc
				)

			canvasArc.setBackgroundColor(
				getColor(
					R.color.color_primary
				)
			)

			val status =
				findViewById<ConsensusTextView>(
					R.id.textStatus
				)

			status.text =
				getString(
					R.string.keep_going
				)
		}

		// High quality extension
		else if (
			convertedAngle <= highQualityExtension
		) {

			goalReached = true

			highSideReached = true

			val canvasArc =
				findViewById<RelativeLayout>(
					R.id.canvasArc
				)

			canvasArc.setBackgroundColor(
				getColor(
					R.color.goallayout
				)
			)

			val status =
				findViewById<ConsensusTextView>(
					R.id.textStatus
				)

			status.text =
				getString(
					R.string.greate_job
				)
		}

		// Low quality flexion
		else if (
			lowQualityFlexion <= convertedAngle &&
			highQualityFlexion - 1 >= convertedAngle
		) {

			setCompleted = true
			keepGoingLow = true

			val canvasArc =
				findViewById<RelativeLayout>(
					R.id.canvasArc
				)

			canvasArc.setBackgroundColor(
				getColor(
					R.color.color_primary
				)
			)

			val status =
				findViewById<ConsensusTextView>(
					R.id.textStatus
				)

			status.setText(
				R.string.keep_going
			)

			// The first flexion reading of a rep moves repState from 0 to 1. A later one moves it
			// to 2 only after an extension side was reached, so a rep is counted on its return to
			// flexion.
			if (repState == 0) {

				repState = 1

			} else if (
				lowSideReached ||
				highSideReached
			) {

				repState = 2
			}
		}

		// High quality flexion
		else if (
			convertedAngle >= highQualityFlexion
		) {

			setCompleted = true
			keepGoingHigh = true

			val canvasArc =
				findViewById<RelativeLayout>(
					R.id.canvasArc
				)

			canvasArc.setBackgroundColor(
				getColor(
					R.color.goallayout
				)
			)

			val status =
				findViewById<ConsensusTextView>(
					R.id.textStatus
				)

			status.setText(
				R.string.greate_job
			)

			// Once keepGoingLow is set for this rep, high-flexion readings leave repState alone:
			// 75, 3, 85 leaves it at 1, and a following 75 moves it to 2.
			if (!keepGoingLow) {

				if (repState == 0) {

					repState = 1

				} else if (
					lowSideReached ||
					highSideReached
				) {

					repState = 2
				}
			}
		}

		// High quality needs both the high flexion band and the high extension side; the three
		// mixed pairs count as low quality. Each flexion reading sets one keepGoing flag and state
		// 2 needs a side flag, so one of the two branches always matches.
		if (repState == 2) {

			// High Quality
			if (
				keepGoingHigh &&
				highSideReached
			) {

				highQualityRepetitions++

				val status =
					findViewById<ConsensusTextView>(
						R.id.textStatus
					)

				status.setText(
					R.string.outstanding_reps
				)

				resetRepState()

			} else if (
			// Low Quality
				(lowSideReached &&
						keepGoingLow) ||

				(lowSideReached &&
						keepGoingHigh) ||

				(highSideReached &&
						keepGoingLow)
			) {

				val status =
					findViewById<ConsensusTextView>(
						R.id.textStatus
					)

				status.setText(
					R.string.rep_complete
				)
				lowQualityRepetitions++

				resetRepState()
			}

			// On each counted rep the totals are copied into exerciseData and the counter label
			// shows the combined count against targetRepetitions.
			exerciseData.repetitions =
				highQualityRepetitions + lowQualityRepetitions
			exerciseData.highQualityRepetitions = highQualityRepetitions
			exerciseData.lowQualityRepetitions = lowQualityRepetitions
			findViewById<ConsensusTextView>(R.id.exerciseRepetitionsCount).text =
				String.format(getString(R.string.exercise_string),
					highQualityRepetitions + lowQualityRepetitions,
					targetRepetitions)
		}
		Log.i("ArcView", "High count: $highQualityRepetitions , low count: $lowQualityRepetitions")
	}

	/**
	 * Only RESULT_OK results are used: 2001 stores the beginning score and 2002 the finishing
	 * score, taken from the "PainScore" extra with 0 if it is absent. Both data and the open
	 * painScoreDialog are required by !!.
	 */
	override fun onActivityResult(
		requestCode: Int,
		resultCode: Int,
		data: Intent?
	) {

		super.onActivityResult(
			requestCode,
			resultCode,
			data
		)

		if (resultCode == Activity.RESULT_OK) {

			when (requestCode) {

				2001 -> {

					val painScore =
						data!!.getIntExtra(
							"PainScore",
							0
						)

					exerciseData.beginningPainScore =
						painScore

					setPainScoreButton(
						painScoreDialog?.findViewById<AppCompatButton>(
							R.id.paineScoreOne
						)!!,
						painScore
					)
				}

				2002 -> {

					val painScore =
						data!!.getIntExtra(
							"PainScore",
							0
						)

					exerciseData.finishingPainScore =
						painScore

					setPainScoreButton(
						painScoreDialog?.findViewById<AppCompatButton>(
							R.id.paineScoreTwo
						)!!,
						painScore
					)
				}
			}
		}
	}

	/**
	 * Colours the button and sets its label for scores 0 to 10. The labels are shared by the pairs
	 * 0–1, 2–3, 4–5, 6–7 and 8–9, and 10 has its own; any other score leaves the button as it is.
	 */
	private fun setPainScoreButton(button: AppCompatButton, painScore: Int) {
		when (painScore) {
			0 -> {
				button.setTextColor(
					ContextCompat.getColor(
						this,
						R.color.zero_painScore
					)
				)
				button.text = getString(R.string.label_nopain)
			}
			1 -> {
				button.setTextColor(
					ContextCompat.getColor(
						this,
						R.color.one_painScore
					)
				)
				button.text = getString(R.string.label_nopain)
			}
			2 -> {
				button.setTextColor(
					ContextCompat.getColor(
						this,
						R.color.two_painScore
					)
				)
				button.text = getString(R.string.label_leastPain)
			}
			3 -> {
				button.setTextColor(
					ContextCompat.getColor(
						this,
						R.color.three_painScore
					)
				)
				button.text = getString(R.string.label_leastPain)
			}
			4 -> {
				button.setTextColor(
					ContextCompat.getColor(
						this,
						R.color.four_painScore
					)
				)
				button.text = getString(R.string.label_mildPain)
			}
			5 -> {
				button.setTextColor(
					ContextCompat.getColor(
						this,
						R.color.five_painScore
					)
				)
				button.text = getString(R.string.label_mildPain)
			}
			6 -> {
				button.setTextColor(
					ContextCompat.getColor(
						this,
						R.color.six_painScore
					)
				)
				button.text = getString(R.string.label_moderatePain)
			}
			7 -> {
				button.setTextColor(
					ContextCompat.getColor(
						this,
						R.color.seven_painScore
					)
				)
				button.text = getString(R.string.label_moderatePain)
			}
			8 -> {
				button.setTextColor(
					ContextCompat.getColor(
						this,
						R.color.eight_painScore
					)
				)
				button.text = getString(R.string.label_severePain)
			}
			9 -> {
				button.setTextColor(
					ContextCompat.getColor(
						this,
						R.color.nine_painScore
					)
				)
				button.text = getString(R.string.label_severePain)
			}
			10 -> {
				button.setTextColor(
					ContextCompat.getColor(
						this,
						R.color.ten_painScore
					)
				)
				button.text = getString(R.string.label_excrustiatingPain)
			}
		}

		// Submit is enabled once neither pain button still reads "Select Pain Score", compared
		// ignoring case; nothing here disables it again.
		val isEnabledOne =
			!painScoreDialog?.findViewById<AppCompatButton>(R.id.paineScoreOne)?.text?.toString().equals(
				"Select Pain Score",
				true
			)
		val isEnabledTwo =
			!painScoreDialog?.findViewById<AppCompatButton>(R.id.paineScoreTwo)?.text?.toString().equals(
				"Select Pain Score",
				true
			)

		if (isEnabledOne && isEnabledTwo) {
			painScoreDialog?.findViewById<AppCompatButton>(R.id.painScoreSubmit)?.isEnabled = true
		}
	}

	/**
	 * Does nothing unless an exercise is running. If one is, it drops any reconnection countdown
	 * and its dialog and shows the abort dialog with the repetitions recorded so far.
	 */
	override fun onBluetoothSwitchedOff() {

		reconnectPending = false

		if (exerciseRunning) {

			if (connectionTimer != null) {

				connectionTimer?.cancel()
				connectionTimer = null

				connectionDialog?.dismiss()
			}

			showAbortDialog(
				getString(
					R.string.ble_switched_off_aborting_warning
				),
				exerciseData.repetitions
			)

			exerciseRunning = false
		}
	}

	/**
	 * Starts a 20-second reconnection countdown for a running exercise, replacing any countdown
	 * already in progress. screenActive is cleared first, even when Bluetooth is off and the
	 * method returns. If onScreenResumed sets it again before the countdown ends, the next tick
	 * calls requestExit and closes the countdown. If it is still false at the end, the exercise is
	 * aborted.
	 */
	override fun onDeviceReconnecting() {

		screenActive = false

		if (!BluetoothUtil.isBluetoothEnabled()) {
			return
		}

		if (exerciseRunning) {

			if (connectionTimer != null) {

				connectionTimer?.cancel()
				connectionTimer = null

				if (connectionDialog != null) {

					if (connectionDialog?.isShowing == true) {
						connectionDialog?.dismiss()
					}
					connectionDialog = null
				}
			}

			connectionDialog =
				createReconnectionDialog()

			connectionDialog
				?.findViewById<ConsensusTextView>(
					R.id.connectionTimerMessage
				)
				?.text = getString(
				R.string.ble_reconnection_message
			)

			connectionDialog?.show()

			connectionTimer =
				object : CountDownTimer(
					20000,
					1000
				) {

					override fun onTick(
						millisUntilFinished: Long
					) {

						// The remaining seconds are read back from the dialog's own text and
						// decremented, so the layout's starting text must be a whole number; any
						// other text makes toInt throw.
						val timer =
							connectionDialog
								?.findViewById<AppCompatTextView>(
									R.id.dialogConnectionTimer
								)
								?.text
								.toString()
								.toInt()

						connectionDialog
							?.findViewById<AppCompatTextView>(
								R.id.dialogConnectionTimer
							)
							?.text =
							(timer - 1).toString()

						if (screenActive) {

							requestExit()

							connectionDialog?.dismiss()

							connectionTimer?.cancel()
							connectionTimer = null
						}
					}

					override fun onFinish() {

						if (!screenActive) {

							showAbortDialog(
								getString(
									R.string.ble_switched_off_aborting_warning
								),
								exerciseData.repetitions
							)
							exerciseRunning = false

						} else {

							requestExit()
						}

						connectionDialog?.dismiss()

						connectionTimer = null
					}
				}

			connectionTimer?.start()
		}
	}

	/**
	 * Shows the dropped-connection message only when no exercise is running.
	 */
	override fun onConnectionDropped() {
		hideProgress()
		if (!exerciseRunning) {
			showMessageDialog(
				activity,
				getString(R.string.blue_ble_connection_dropped),
				true
			)
		}
	}

	/**
	 * During an exercise a fall or detachment stops the scan and sets rollbackPending, so the stop
	 * report opens the reset dialog, whose OK clears romDataList and resets exerciseData. The
	 * message depends on whether reason contains the fallen string. Outside an exercise it only
	 * shows a fallen or detached alert, and only when no alert is already open.
	 */
	override fun onDeviceFallen(deviceType: String, reason: String) {
		if (exerciseRunning) {

			rollbackPending = true

			presenter.stopRom(activity)

			pendingMessage =

				if (
					reason.contains(
						getString(R.string.fallen_string)
					)
				)

					getString(
						R.string.fallen_rollback_warning
					)

				else

					String.format(
						getString(
							R.string.rolling_back_message
						),
						deviceType,
						reason
					)

		} else if (!messageShown) {

			if (
				reason.contains(
					getString(R.string.fallen_string)
				)
			) {

				showDeviceAlertDialog(
					String.format(
						getString(
							R.string.tp_device_fallen_message
						),
						deviceType
					)
				)

			} else {

				showDeviceAlertDialog(
					String.format(
						getString(
							R.string.tp_detached_message
						),
						deviceType
					)
				)
			}
		}
	}

	override fun onDeviceNotFound() {
		hideProgress()
		showMessageDialog(
			activity,
			getString(R.string.tp_not_found),
			true
		)
	}

	override fun onMessage(message: String) {
		hideProgress()
		showMessageDialog(
			activity,
			message,
			true
		)
	}

	override fun onScreenResumed() {
		screenActive = true
	}

	/**
	 * Uses the same countdown as onDeviceReconnecting but with its own message. Restarting needs
	 * both screenActive and foregroundActive, and this method clears foregroundActive. Unlike
	 * onDeviceReconnecting, it does not check whether Bluetooth is on.
	 */
	override fun onConnectionLost() {
		foregroundActive = false
		if (exerciseRunning) {

			if (connectionTimer != null) {

				connectionTimer?.cancel()
				connectionTimer = null

				if (connectionDialog != null) {

					if (connectionDialog?.isShowing == true) {
						connectionDialog?.dismiss()
					}
					connectionDialog = null
				}
			}

			connectionDialog =
				createReconnectionDialog()

			connectionDialog
				?.findViewById<ConsensusTextView>(
					R.id.connectionTimerMessage
				)
				?.text = getString(
				R.string.tibia_ble_reconnection_message
			)

			connectionDialog?.show()

			connectionTimer =
				object : CountDownTimer(
					20000,
					1000
				) {

					override fun onTick(
						millisUntilFinished: Long
					) {

						val timer =
							connectionDialog
								?.findViewById<AppCompatTextView>(
									R.id.dialogConnectionTimer
								)
								?.text
								.toString()
								.toInt()

						connectionDialog
							?.findViewById<AppCompatTextView>(
								R.id.dialogConnectionTimer
							)
							?.text =
							(timer - 1).toString()

						if (screenActive && foregroundActive) {

							requestExit()

							connectionDialog?.dismiss()

							connectionTimer?.cancel()
							connectionTimer = null
						}
					}

					override fun onFinish() {
						if (screenActive && foregroundActive) {

							requestExit()

						} else {

							showAbortDialog(
								getString(
									R.string.ble_switched_off_aborting_warning
								),
								exerciseData.repetitions
							)
							exerciseRunning = false
						}

						connectionDialog?.dismiss()

						connectionTimer = null
					}
				}

			connectionTimer?.start()
		}
	}

	override fun onForegroundRestored() {
		foregroundActive = true
	}

	/**
	 * During an exercise the message gets the aborting suffix and the abort dialog follows.
	 * Otherwise the report is handled as a start attempt, so success=true marks the exercise
	 * running and shows the stop label.
	 */
	override fun onOperationAborted(
		success: Boolean,
		message: String
	) {

		hideProgress()

		if (exerciseRunning) {

			showAbortDialog(
				message +
						getString(
							R.string.aborting_current_operation
						),
				exerciseData.repetitions
			)

		} else {

			onExerciseStarted(
				success,
				message
			)
		}
	}

	/**
	 * reps is fixed when the dialog is requested: above 0, OK opens the pain score dialog;
	 * otherwise OK resets the view.
	 */
	private fun showAbortDialog(
		text: String,
		reps: Int
	) {

		if (!alertShown) {

			MaterialDialog(this)

				.title(R.string.app_generic_name)

				.message(
					text = text
				)

				.cancelable(false)

				.positiveButton(
					R.string.ok
				) {

					rollbackPending = false
					alertShown = false

					if (reps > 0) {

						showPainScoreDialog()

					} else {

						resetExerciseView()
					}
				}

				.show()
		}

		// This is set even when the dialog was skipped because another one was already up.
		alertShown = true
	}

	/**
	 * Works like showAbortDialog, but OK always resets the view and throws away the collected
	 * readings and exercise data, and no pain score dialog follows.
	 */
	private fun showResetDialog(
		text: String
	) {

		if (!alertShown) {

			MaterialDialog(this)

				.title(R.string.app_generic_name)

				.message(
					text = text
				)

				.cancelable(false)

				.positiveButton(
					R.string.ok
				) {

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

	/**
	 * Builds a non-cancellable dialog from the reconnection timer layout; callers set its message
	 * and show it.
	 */
	private fun createReconnectionDialog():

			MaterialDialog {

		val dialog = MaterialDialog(this)

		val reconnectionDialog = dialog.customView(
			R.layout
				.dialog_bluetooth_reconnection_timer
		)

		dialog.setCancelable(false)

		return reconnectionDialog
	}

	// Stops the running exercise; it is started again once the stop is reported
	private fun requestExit() {

		exitRequested = true

		presenter.stopRom(
			activity
		)
	}

	/**
	 * It does not check messageShown itself; it only sets the flag until OK is pressed, so callers
	 * have to check it.
	 */
	private fun showDeviceAlertDialog(
		text: String
	) {
		MaterialDialog(
			this
		)
			.title(
				R.string.app_generic_name
			)
			.message(
				text =
					text
			)
			.cancelable(
				false
			)
			.positiveButton(
				R.string.ok
			)
			{
				messageShown =
					false
			}
			.show()

		messageShown =
			true
	}

	/**
	 * Shown from onBackPressed during an exercise. Yes sets exitConfirmed and stops the scan; the
	 * stop report then leaves the screen when no repetitions were recorded, or opens the pain
	 * score dialog if some were. No only closes the dialog.
	 */
	private fun confirmExit() {

		MaterialDialog(this)

			.title(
				R.string.app_generic_name
			)

			.message(
				R.string
					.exercise_exit_warning
			)

			.cancelable(false)

			.positiveButton(
				R.string.logout_yes
			) {

				exitConfirmed = true

				presenter.stopRom(
					activity
				)
			}

			.negativeButton(
				R.string.logout_no
			)

			.show()
	}

	/**
	 * Returns the activity itself, not the application context.
	 */
	override fun getAppContext():
			Context = this

	fun getApplicationScopeContext():
			Context = applicationContext

	private fun setupHeader() {

		var tvTitle =
			findViewById<ConsensusTextView>(
				R.id.screenTitle
			)

		tvTitle.text = getString(
			R.string.label_sit_to_stand
		)

		findViewById<CircleImageView>(
			R.id.ivUserProfile
		).visibility = View.INVISIBLE

		findViewById<AppCompatImageView>(
			R.id.ivBackButton
		).visibility = View.VISIBLE

		findViewById<AppCompatImageView>(
			R.id.ivBackButton
		).setOnClickListener {
			onBackPressed()
		}
	}

	/**
	 * The countdown is cancelled because a CountDownTimer keeps calling back after the activity is
	 * gone, and its callbacks touch this activity's dialog and state.
	 */
	override fun onDestroy() {

		connectionTimer?.cancel()

		presenter.stop()

		super.onDestroy()
	}

	/**
	 * Outside an exercise it stops the presenter and leaves. During one it asks for confirmation
	 * instead, and the exit happens later, from onExerciseStopped.
	 */
	override fun onBackPressed() {

		if (!exerciseRunning) {

			presenter.stop()
			super.onBackPressed()

		} else {
			confirmExit()
		}
	}
}
