/*
 * Edits the wound photo reminder, which is reminder type 2. On creation it asks the presenter for
 * that reminder, and showReminderSettings stores the returned model and copies it into the time
 * picker, the switch and the weekday label. User edits flow back into the same model: the switch
 * row writes to it directly, weekdays round-trip through WeekDayActivity and onActivityResult, and
 * picker changes wait in pickedHour and pickedMinute until Save. saveReminder hands the edited
 * model to the presenter, whose outcome comes back through showStatus or showSaveResult as a
 * dialog. While reminderModel is null, saves and switch edits are not stored.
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

import app.ble.scan.BaseActivity
import app.ble.scan.ReminderSettingsContract.ReminderSettingsPresenter
import app.ble.scan.ReminderSettingsContract.ReminderSettingsView
import app.ble.scan.ReminderPresenter2 as ReminderSettingsPresenterImpl

import com.afollestad.materialdialogs.MaterialDialog
import com.lanlero.hp.R
import com.lanlero.models.hpremineder.PainWoundReminderResponse
import com.lanlero.models.hpremineder.ReminderModel
import com.lanlero.shared.customviews.buttons.ConsensusButton
import com.lanlero.shared.customviews.textview.ConsensusTextView

import de.hdodenhof.circleimageview.CircleImageView

class WoundScoreReminderActivity : BaseActivity(), ReminderSettingsView {
    private var reminderModel: ReminderModel? = null
    /**
     * Built during construction with this activity as its view, and stopped in onDestroy.
     */
    private val presenter: ReminderSettingsPresenter = ReminderSettingsPresenterImpl(this)
    /**
     * Tags the WeekDayActivity launch so that onActivityResult accepts only that result.
     */
    private val requestCode = 8080
    private val tag: String = WoundScoreReminderActivity::class.java.simpleName
    /**
     * -1 means the picker has not reported a change yet. The listener sets both values together,
     * so while they are -1 saveReminder keeps the loaded time.
     */
    private var pickedHour: Int = -1
    private var pickedMinute: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wound_score_reminder)
        setupToolbar()
        setupClickListeners()
        loadReminderSettings()
    }

    private fun loadReminderSettings() {
        // Saving passes the same type 2, so loading and saving address one reminder.
        val reminderType = 2 //Wound Photo Reminder
        showProgress(false)
        presenter.onHourSelected(reminderType)
    }

    private fun setupClickListeners() {
        // Sends the current weekday selection, which is null before settings load, and the edited
        // set comes back in onActivityResult.
        findViewById<LinearLayout>(R.id.itemWoundPhotoDays).setOnClickListener {
            val intent = Intent(this, WeekDayActivity::class.java)
            intent.putExtra("week_data", reminderModel?.weekDays)
            startActivityForResult(intent, requestCode)
        }
        findViewById<LinearLayout>(R.id.itemPainScoretoReminderSame).setOnClickListener {
            // The whole row acts as the toggle. Until the model is loaded only the switch changes,
            // and populateViews can later overwrite that state.
            findViewById<SwitchCompat>(R.id.painScoreSameSwitch).isChecked = !findViewById<SwitchCompat>(R.id.painScoreSameSwitch).isChecked
            reminderModel?.let{
                it.isSamePainScoreReminder = findViewById<SwitchCompat>(R.id.painScoreSameSwitch).isChecked
            }
        }

        findViewById<ConsensusButton>(R.id.buttonCancel).setOnClickListener {
            finish()
        }

        findViewById<ConsensusButton>(R.id.buttonSave).setOnClickListener {
            saveReminder()
        }

        // Only records the choice; the model's hours and minutes change on Save.
        findViewById<TimePicker>(R.id.woundScoreTimePicker).setOnTimeChangedListener { _, hour, minute ->
            pickedHour = hour
            pickedMinute = minute
        }
    }

    private fun saveReminder() {
        // Does nothing while reminderModel is null, so tapping Save before the settings load has
        // no effect.
        reminderModel?.apply {
            showProgress(false)
            isFormChanged = true

            // Only overwrite the stored time once the user has touched the picker
            if (-1 != pickedHour && -1 != pickedMinute) {
                hours = pickedHour
                minutes = pickedMinute
            }

            logger.error(tag, toString())
            // Inside apply, this is the reminder model, so the edited model itself is sent, with
            // type 2.
            presenter.saveReminderSettings(this, 2)
        }
    }

    private fun setupToolbar() {
        val screenTitle = findViewById<ConsensusTextView>(R.id.screenTitle)
        screenTitle.text = getString(R.string.title_activity_wound_photo_reminder)

        val userProfile = findViewById<CircleImageView>(R.id.ivUserProfile)
        userProfile.visibility = View.INVISIBLE

        val backButton = findViewById<AppCompatImageView>(R.id.ivBackButton)
        backButton.visibility = View.VISIBLE

        findViewById<AppCompatImageView>(R.id.ivBackButton).setOnClickListener {
            finish()
        }
    }

    /**
     * Replaces any earlier model with the response's result before the views are refreshed from
     * it.
     */
    override fun showReminderSettings(reminder: PainWoundReminderResponse) {
        reminderModel = reminder.result
        populateViews()
        hideProgress()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // this.requestCode is the field and the bare name is the parameter. A cancelled or
        // data-less return leaves the model and the label unchanged.
        if (this.requestCode == requestCode && Activity.RESULT_OK == resultCode && data != null) {
            // If the extra is absent, getParcelableExtra returns null and weekDays becomes null.
            reminderModel?.weekDays = data.getParcelableExtra("week_data")
            findViewById<ConsensusTextView>(R.id.woundPhotoReminderDays).text = presenter.formatDays(reminderModel?.weekDays)
        }
    }

    private fun populateViews() {
        // Each value is applied only when non-null; a missing value leaves that widget as it was.
        reminderModel?.hours?.let {
            findViewById<TimePicker>(R.id.woundScoreTimePicker).hour = it
        }

        reminderModel?.minutes?.let {
            findViewById<TimePicker>(R.id.woundScoreTimePicker).minute = it
        }

        reminderModel?.isSamePainScoreReminder?.let {
            findViewById<SwitchCompat>(R.id.painScoreSameSwitch).isChecked = it
        }

        reminderModel?.weekDays?.let { wd ->
            findViewById<ConsensusTextView>(R.id.woundPhotoReminderDays).text = presenter.formatDays(wd)
        }
    }

    /**
     * Whatever the message, the dialog's OK button calls finish, so this closes the screen.
     */
    override fun showStatus(status: Boolean, message: String) {
        hideProgress()
        showErrorDialog(this, message, true)
    }

    private fun showErrorDialog(context: Context, message: String, cancel: Boolean) {
        logger.info("showDialog", message)
        MaterialDialog(context).show {
            title(R.string.app_generic_name)
            message(text = message)
            cancelable(cancel)
            positiveButton(R.string.ok) { finish() }
        }
    }

    override fun showSaveResult(status: Boolean, message: String) {
        showMessageDialog(this, message, true)
    }
    override fun getAppContext(): Context {
        return this
    }

    fun getGlobalContext(): Context {
        return applicationContext
    }

    override fun onDestroy() {
        // Stops the presenter before the base class tears the activity down.
        presenter.stop()
        super.onDestroy()
    }
}
