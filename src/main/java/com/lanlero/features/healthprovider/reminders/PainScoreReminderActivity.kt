/*
 * Edits the pain score reminder: a time picker, week days chosen in WeekDayActivity, and a switch
 * for the same wound photo reminder. On create it shows progress and calls
 * presenter.onHourSelected(1). showReminderSettings then stores the returned ReminderModel and
 * binds it to the views. Switch and day changes are written into that model at once, the time only
 * on Save, and Save hands the model to saveReminderSettings. The model is null until
 * showReminderSettings runs, so the switch, the days result and Save leave no mark on it before
 * then.
 */
package com.lanlero.features.healthprovider.reminders

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TimePicker

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.SwitchCompat

import com.afollestad.materialdialogs.MaterialDialog
import com.lanlero.hp.R
import com.lanlero.models.hpremineder.PainWoundReminderResponse
import com.lanlero.models.hpremineder.ReminderModel
import com.lanlero.shared.customviews.buttons.ConsensusButton
import com.lanlero.shared.customviews.textview.ConsensusTextView

import de.hdodenhof.circleimageview.CircleImageView

import app.ble.scan.BaseActivity
import app.ble.scan.ReminderPresenter2
import app.ble.scan.ReminderSettingsContract.ReminderSettingsPresenter
import app.ble.scan.ReminderSettingsContract.ReminderSettingsView

class PainScoreReminderActivity : BaseActivity(), ReminderSettingsView {

    private val presenter: ReminderSettingsPresenter = ReminderPresenter2(this)
    /**
     * Matches the check in onActivityResult, which reads the chosen days back.
     */
    private val weekDaysRequestCode = 8080
    private val tag = PainScoreReminderActivity::class.java.simpleName
    private var reminder: ReminderModel? = null
    /**
     * -1 means the picker has not reported a change. Both values are set together by the time
     * listener and are copied into the model only on save.
     */
    private var hours: Int = -1
    private var minutes: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pain_score_reminder)
        setupToolbar()
        setupClickListeners()
        loadReminder()
    }

    private fun loadReminder() {
        showProgress(false)
        presenter.onHourSelected(1)
    }

    private fun setupClickListeners() {
        findViewById<LinearLayout>(R.id.itemPainScoreDays).setOnClickListener {
            val weekDaysIntent = Intent(this, WeekDayActivity::class.java)
            // Sends the current days, which are null if no reminder is loaded, under the same key
            // that onActivityResult reads back.
            weekDaysIntent.putExtra("week_data", reminder?.weekDays)
            startActivityForResult(weekDaysIntent, weekDaysRequestCode)
        }

        findViewById<LinearLayout>(R.id.itemWoundPhotoReminderSame).setOnClickListener {
            // The whole row toggles the switch, and the new state is mirrored into the model right
            // away.
            findViewById<SwitchCompat>(R.id.woundPhotoSameSwitch).isChecked =
                !findViewById<SwitchCompat>(R.id.woundPhotoSameSwitch).isChecked
            reminder?.isSameWoundPictureReminder = findViewById<SwitchCompat>(R.id.woundPhotoSameSwitch).isChecked
        }

        findViewById<ConsensusButton>(R.id.btnCancel).setOnClickListener { finish() }
        findViewById<ConsensusButton>(R.id.btnSave).setOnClickListener { saveReminder() }
        findViewById<TimePicker>(R.id.painScoreTimePicker).setOnTimeChangedListener { _, hour, minute ->
            hours = hour
            minutes = minute
        }
    }

    private fun saveReminder() {
        reminder?.let {
            showProgress(false)
            // Every save marks the form changed. If the user picked 7:30, hours 7 and minutes 30
            // replace the loaded time, and an untouched picker keeps the loaded values.
            it.isFormChanged = true
            if (-1 != hours && -1 != minutes) {
                it.hours = hours
                it.minutes = minutes
            }
            logger.error(tag, it.toString())
            presenter.saveReminderSettings(it, 1)
        }
    }

    private fun setupToolbar() {
        findViewById<ConsensusTextView>(R.id.screenTitle).text = getString(R.string.title_activity_pain_score_reminder)
        findViewById<CircleImageView>(R.id.ivUserProfile).visibility = View.INVISIBLE
        findViewById<AppCompatImageView>(R.id.ivBackButton).visibility = View.VISIBLE
        findViewById<AppCompatImageView>(R.id.ivBackButton).setOnClickListener { finish() }
    }

    override fun showReminderSettings(reminder: PainWoundReminderResponse) {
        // If result is null, binding does nothing and the screen keeps its layout defaults.
        // Progress is hidden only after binding.
        this.reminder = reminder.result
        bindReminderToViews()
        hideProgress()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only an OK result carrying data is applied, and with no loaded reminder it is ignored.
        if (weekDaysRequestCode == requestCode && Activity.RESULT_OK == resultCode && data != null) {
            reminder?.weekDays = data.getParcelableExtra("week_data")
            // The days label is updated only when the reminder holds week days.
            reminder?.weekDays?.let {
                val formattedDays = presenter.formatDays(it)
                findViewById<ConsensusTextView>(R.id.painsScoreReminderDays).text = formattedDays
            }
        }
    }

    private fun bindReminderToViews() {
        // Each field is bound only when it is non-null, so missing values leave that view as it
        // was.
        reminder?.hours?.let { findViewById<TimePicker>(R.id.painScoreTimePicker).hour = it }
        reminder?.minutes?.let { findViewById<TimePicker>(R.id.painScoreTimePicker).minute = it }
        reminder?.isSameWoundPictureReminder?.let { findViewById<SwitchCompat>(R.id.woundPhotoSameSwitch).isChecked = it }
        reminder?.weekDays?.let {
            val formattedDays = presenter.formatDays(it)
            findViewById<ConsensusTextView>(R.id.painsScoreReminderDays).text = formattedDays
        }
    }

    /**
     * Returns the activity itself, while appContext below gives the application context.
     */
    override fun getAppContext(): Context = this

    fun appContext(): Context = applicationContext

    override fun showStatus(success: Boolean, errorMessage: String) {
        hideProgress()
        // The dialog appears whatever success is, and its OK button finishes the activity.
        showErrorDialog(this, errorMessage, true)
    }

    private fun showErrorDialog(context: Context, errorMessage: String, flag: Boolean) {
        logger.info("showDialog", errorMessage)
        MaterialDialog(context)
            .title(R.string.app_generic_name)
            .message(text = errorMessage)
            .cancelable(flag)
            .positiveButton(R.string.ok) { finish() }
            .show()
    }

    override fun showSaveResult(success: Boolean, errorMessage: String) {
        // Unlike showStatus, this dialog's button does not close the screen.
        showMessageDialog(this, errorMessage, true)
    }

    override fun onDestroy() {
        // The presenter is stopped before the activity is torn down.
        presenter.stop()
        super.onDestroy()
    }
}
