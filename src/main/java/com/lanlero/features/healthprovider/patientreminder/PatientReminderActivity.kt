/*
 * Edits one patient's medication reminder. On start it reads the patient id, asks the presenter
 * for that patient's ReminderDetail, and draws it as an on/off switch, a repeat-days summary, a
 * times-per-day picker and up to eight rows that each pair a time with medicines. The loaded
 * ReminderDetail is the one piece of shared state. Time picks, picker collapses and switch flips
 * write into it, and the week-day and medicine screens send back a replacement. Each change sets
 * isFormChanged, and bindDetail redraws the views from the detail. The Save button hands the whole
 * detail to the presenter, and each view callback that reports a result hides the progress shown
 * before a load or save.
 */
package com.lanlero.features.healthprovider.patientreminder

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import app.ble.scan.BaseActivity
import app.ble.scan.ReminderContract
import app.ble.scan.PatientReminderPresenter
import app.ble.scan.TimePickerBottomSheet as TimePickerFragment
import app.ble.scan.TimeSelectionListener as TimeSetListener
import app.ble.scan.DateFormatter.INSTANCE as TimeTextFormatter
import com.afollestad.materialdialogs.MaterialDialog
import com.lanlero.features.healthprovider.reminders.WeekDayActivity
import com.lanlero.hp.R
import com.lanlero.models.setreminder.PatientMedicine
import com.lanlero.models.setreminder.ReminderDetail
import com.lanlero.models.setreminder.TimeMedicine
import com.lanlero.shared.customviews.buttons.ConsensusButton
import com.lanlero.shared.customviews.textview.ConsensusTextView
import de.hdodenhof.circleimageview.CircleImageView

class PatientReminderActivity : BaseActivity(), View.OnClickListener, ReminderContract.ReminderView, TimeSetListener {
    /**
     * Created during field initialisation with this activity as its view. It loads the detail for
     * patientId, formats the week-day summary and receives the detail on save.
     */
    private val presenter: ReminderContract.ReminderPresenter = PatientReminderPresenter(this)
    /**
     * Stays -1 when the launching intent has no int "data" extra, and is passed to the presenter
     * unchanged.
     */
    private var patientId = -1
    /**
     * Null until showReminderDetail stores the loaded detail. Before then the handlers that use ?.
     * do nothing, while those that use !! throw.
     */
    private var reminderDetail: ReminderDetail? = null
    /**
     * Filled in readExtras from the number_picker string array. Entry i labels the count i + 1, so
     * a picker index is always one less than the times-per-day value it stands for.
     */
    private lateinit var numberPickerDataSource: Array<String>
    /**
     * The two request codes let onActivityResult tell the week-day result from the medicine
     * result.
     */
    private val repeatWeekRequestCode = 9980
    private val medicineRequestCode = 9970

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_patient_reminder)
        // readExtras has to run before setupRepeatPicker, which reads the lateinit
        // numberPickerDataSource and would throw if it were still unset. The load comes last, so
        // the picker and every listener exist before bindDetail runs.
        readExtras()
        setupToolbar()
        setupRepeatPicker()
        setupListeners()
        loadReminder()
    }

    /**
     * Sets the picker up as an index into numberPickerDataSource, from 0 to size - 1, with
     * wrap-around. Blocking descendant focus keeps the picker's inner text field from being edited
     * by typing.
     */
    private fun setupRepeatPicker() {
        val picker = findViewById<NumberPicker>(R.id.repeatTimePicker)
        picker.minValue = 0
        picker.maxValue = numberPickerDataSource.size - 1
        picker.displayedValues = numberPickerDataSource
        picker.wrapSelectorWheel = true
        picker.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS

        // Scrolling only updates the count label and marks the form changed. medicationTimePerDay
        // and the visible rows change only when the picker section is collapsed through
        // itemReminderTimes.
        picker.setOnValueChangedListener { _, _, newVal ->
            findViewById<ConsensusTextView>(R.id.reminderCountTextView)
                .text = numberPickerDataSource[newVal]
            reminderDetail?.isFormChanged = true
        }
    }

    private fun setupListeners() {
        // Opens the week-day screen only while the reminder switch is on. It gets the whole detail
        // under "repeat_week_data", and onActivityResult reads the edited detail back under the
        // same key.
        findViewById<LinearLayout>(R.id.itemRepeatDay).setOnClickListener {
            val reminderSwitch = findViewById<SwitchCompat>(R.id.reminderSwitch)
            if (reminderSwitch.isChecked) {
                val intent = Intent(this, WeekDayActivity::class.java)
                // Needs the loaded detail, because the !! throws if this row is tapped before the
                // presenter has delivered it.
                intent.putExtra("repeat_week_data", reminderDetail!!)
                startActivityForResult(intent, repeatWeekRequestCode)
            }
        }

        // With the switch on, the first tap shows the number picker and the next tap hides it and
        // commits the chosen count. With the switch off, taps are ignored.
        findViewById<LinearLayout>(R.id.itemReminderTimes).setOnClickListener {
            val reminderSwitch = findViewById<SwitchCompat>(R.id.reminderSwitch)
            if (reminderSwitch.isChecked) {
                val picker = findViewById<LinearLayout>(R.id.itemPicker)
                if (picker.visibility == View.GONE || picker.visibility == View.INVISIBLE) {
                    findViewById<LinearLayout>(R.id.itemPicker).visibility = View.VISIBLE
                } else {
                    findViewById<LinearLayout>(R.id.itemPicker).visibility = View.GONE
                    // Turns the picker index into a count. For example, index 2 gives 3, which
                    // shows rows One to Three and stores 3 as medicationTimePerDay.
                    val value = findViewById<NumberPicker>(R.id.repeatTimePicker).value + 1
                    updateRepeatRows(value)
                    reminderDetail?.medicationTimePerDay = value
                }
            }
        }

        // Fires both on user taps and when bindDetail applies the loaded value. The nested
        // bindDetail sets isChecked to the value the switch already has, and a compound button
        // only notifies on a real change, so the two cannot loop.
        findViewById<SwitchCompat>(R.id.reminderSwitch)
            .setOnCheckedChangeListener { _, isChecked ->
                // A flip by the user (not the binding of the loaded value) is a change to save.
                if (reminderDetail?.isMedicationReminderOn != isChecked) reminderDetail?.isFormChanged = true
                reminderDetail?.isMedicationReminderOn = isChecked
                // Redraws from the detail, so switching off hides every row and clears the
                // summaries, and switching back on restores them from the stored values.
                bindDetail(reminderDetail!!)
            }

        // All sixteen slot views, eight time and eight medicine, go to this activity's onClick,
        // which turns each view id into a slot index.
        val onClickListener: View.OnClickListener = this
        findViewById<ConsensusTextView>(R.id.selectTimeOne).setOnClickListener(onClickListener)
        findViewById<ConsensusTextView>(R.id.selectTimeTwo).setOnClickListener(onClickListener)
        findViewById<ConsensusTextView>(R.id.selectTimeThree).setOnClickListener(onClickListener)
        findViewById<ConsensusTextView>(R.id.selectTimeFour).setOnClickListener(onClickListener)
        findViewById<ConsensusTextView>(R.id.selectTimeFive).setOnClickListener(onClickListener)
        findViewById<ConsensusTextView>(R.id.selectTimeSix).setOnClickListener(onClickListener)
        findViewById<ConsensusTextView>(R.id.selectTimeSeven).setOnClickListener(onClickListener)
        findViewById<ConsensusTextView>(R.id.selectTimeEight).setOnClickListener(onClickListener)

        findViewById<ConsensusTextView>(R.id.selectMedicineOne).setOnClickListener(onClickListener)
        findViewById<ConsensusTextView>(R.id.selectMedicineTwo).setOnClickListener(onClickListener)
        findViewById<ConsensusTextView>(R.id.selectMedicineThree).setOnClickListener(onClickListener)
        findViewById<ConsensusTextView>(R.id.selectMedicineFour).setOnClickListener(onClickListener)
        findViewById<ConsensusTextView>(R.id.selectMedicineFive).setOnClickListener(onClickListener)
        findViewById<ConsensusTextView>(R.id.selectMedicineSix).setOnClickListener(onClickListener)
        findViewById<ConsensusTextView>(R.id.selectMedicineSeven).setOnClickListener(onClickListener)
        findViewById<ConsensusTextView>(R.id.selectMedicineEight).setOnClickListener(onClickListener)
    }

    /**
     * Shows the first frequency rows and hides the rest, for frequency 1 to 8. For example, 5
     * shows One to Five and hides Six to Eight. Any other value, 0 included, matches no branch and
     * leaves every row as it was.
     */
    private fun updateRepeatRows(frequency: Int) {
        when (frequency) {
            1 -> {
                findViewById<RelativeLayout>(R.id.itemRepeatOne).setVisibility(View.VISIBLE)
                findViewById<RelativeLayout>(R.id.itemRepeatTwo).setVisibility(View.GONE)
                findViewById<RelativeLayout>(R.id.itemRepeatThree).setVisibility(View.GONE)
                findViewById<RelativeLayout>(R.id.itemRepeatFour).setVisibility(View.GONE)
                findViewById<RelativeLayout>(R.id.itemRepeatFive).setVisibility(View.GONE)
                findViewById<RelativeLayout>(R.id.itemRepeatSix).setVisibility(View.GONE)
                findViewById<RelativeLayout>(R.id.itemRepeatSeven).setVisibility(View.GONE)
                findViewById<RelativeLayout>(R.id.itemRepeatEight).setVisibility(View.GONE)
            }
            2 -> {
                findViewById<RelativeLayout>(R.id.itemRepeatOne).setVisibility(View.VISIBLE)
                findViewById<RelativeLayout>(R.id.itemRepeatTwo).setVisibility(View.VISIBLE)
                findViewById<RelativeLayout>(R.id.itemRepeatThree).setVisibility(View.GONE)
                findViewById<RelativeLayout>(R.id.itemRepeatFour).setVisibility(View.GONE)
                findViewById<RelativeLayout>(R.id.itemRepeatFive).setVisibility(View.GONE)
                findViewById<RelativeLayout>(R.id.itemRepeatSix).setVisibility(View.GONE)
                findViewById<RelativeLayout>(R.id.itemRepeatSeven).setVisibility(View.GONE)
                findViewById<RelativeLayout>(R.id.itemRepeatEight).setVisibility(View.GONE)
            }
            3 -> {
                findViewById<RelativeLayout>(R.id.itemRepeatOne).setVisibility(View.VISIBLE)
                findViewById<RelativeLayout>(R.id.itemRepeatTwo).setVisibility(View.VISIBLE)
                findViewById<RelativeLayout>(R.id.itemRepeatThree).setVisibility(View.VISIBLE)
                findViewById<RelativeLayout>(R.id.itemRepeatFour).setVisibility(View.GONE)
                findViewById<RelativeLayout>(R.id.itemRepeatFive).setVisibility(View.GONE)
                findViewById<RelativeLayout>(R.id.itemRepeatSix).setVisibility(View.GONE)
                findViewById<RelativeLayout>(R.id.itemRepeatSeven).setVisibility(View.GONE)
                findViewById<RelativeLayout>(R.id.itemRepeatEight).setVisibility(View.GONE)
            }
            4 -> {
                findViewById<RelativeLayout>(R.id.itemRepeatOne).setVisibility(View.VISIBLE)
                findViewById<RelativeLayout>(R.id.itemRepeatTwo).setVisibility(View.VISIBLE)
                findViewById<RelativeLayout>(R.id.itemRepeatThree).setVisibility(View.VISIBLE)
                findViewById<RelativeLayout>(R.id.itemRepeatFour).setVisibility(View.VISIBLE)
                findViewById<RelativeLayout>(R.id.itemRepeatFive).setVisibility(View.GONE)
                findViewById<RelativeLayout>(R.id.itemRepeatSix).setVisibility(View.GONE)
                findViewById<RelativeLayout>(R.id.itemRepeatSeven).setVisibility(View.GONE)
                findViewById<RelativeLayout>(R.id.itemRepeatEight).setVisibility(View.GONE)
            }
            5 -> {
                findViewById<RelativeLayout>(R.id.itemRepeatOne).setVisibility(View.VISIBLE)
                findViewById<RelativeLayout>(R.id.itemRepeatTwo).setVisibility(View.VISIBLE)
                findViewById<RelativeLayout>(R.id.itemRepeatThree).setVisibility(View.VISIBLE)
                findViewById<RelativeLayout>(R.id.itemRepeatFour).setVisibility(View.VISIBLE)
                findViewById<RelativeLayout>(R.id.itemRepeatFive).setVisibility(View.VISIBLE)
                findViewById<RelativeLayout>(R.id.itemRepeatSix).setVisibility(View.GONE)
                findViewById<RelativeLayout>(R.id.itemRepeatSeven).setVisibility(View.GONE)
                findViewById<RelativeLayout>(R.id.itemRepeatEight).setVisibility(View.GONE)
            }
            6 -> {
                findViewById<RelativeLayout>(R.id.itemRepeatOne).setVisibility(View.VISIBLE)
                findViewById<RelativeLayout>(R.id.itemRepeatTwo).setVisibility(View.VISIBLE)
                findViewById<RelativeLayout>(R.id.itemRepeatThree).setVisibility(View.VISIBLE)
                findViewById<RelativeLayout>(R.id.itemRepeatFour).setVisibility(View.VISIBLE)
                findViewById<RelativeLayout>(R.id.itemRepeatFive).setVisibility(View.VISIBLE)
                findViewById<RelativeLayout>(R.id.itemRepeatSix).setVisibility(View.VISIBLE)
                findViewById<RelativeLayout>(R.id.itemRepeatSeven).setVisibility(View.GONE)
                findViewById<RelativeLayout>(R.id.itemRepeatEight).setVisibility(View.GONE)
            }
            7 -> {
                findViewById<RelativeLayout>(R.id.itemRepeatOne).setVisibility(View.VISIBLE)
                findViewById<RelativeLayout>(R.id.itemRepeatTwo).setVisibility(View.VISIBLE)
                findViewById<RelativeLayout>(R.id.itemRepeatThree).setVisibility(View.VISIBLE)
                findViewById<RelativeLayout>(R.id.itemRepeatFour).setVisibility(View.VISIBLE)
                findViewById<RelativeLayout>(R.id.itemRepeatFive).setVisibility(View.VISIBLE)
                findViewById<RelativeLayout>(R.id.itemRepeatSix).setVisibility(View.VISIBLE)
                findViewById<RelativeLayout>(R.id.itemRepeatSeven).setVisibility(View.VISIBLE)
                findViewById<RelativeLayout>(R.id.itemRepeatEight).setVisibility(View.GONE)
            }
            8 -> {
                findViewById<RelativeLayout>(R.id.itemRepeatOne).setVisibility(View.VISIBLE)
                findViewById<RelativeLayout>(R.id.itemRepeatTwo).setVisibility(View.VISIBLE)
                findViewById<RelativeLayout>(R.id.itemRepeatThree).setVisibility(View.VISIBLE)
                findViewById<RelativeLayout>(R.id.itemRepeatFour).setVisibility(View.VISIBLE)
                findViewById<RelativeLayout>(R.id.itemRepeatFive).setVisibility(View.VISIBLE)
                findViewById<RelativeLayout>(R.id.itemRepeatSix).setVisibility(View.VISIBLE)
                findViewById<RelativeLayout>(R.id.itemRepeatSeven).setVisibility(View.VISIBLE)
                findViewById<RelativeLayout>(R.id.itemRepeatEight).setVisibility(View.VISIBLE)
            }
        }
    }

    /**
     * The dialog cannot be dismissed by tapping outside or going back. Its OK button finishes the
     * activity, so a reported error closes the screen.
     */
    override fun showErrorMessage(message: String) {
        hideProgress()
        MaterialDialog(this).title(R.string.app_generic_name).message(text = message)
            .cancelable(false)
            .positiveButton(R.string.ok, "Ok") { finish() }.show()
    }

    /**
     * Writes each item's time and medicine names into the slot at the same position, 0 to 7.
     * Positions past 7 and null items are skipped, and a null list changes nothing. A null time
     * keeps the slot's current text, while the medicine text is always set and falls back to the
     * select_medication prompt when no name was found.
     */
    private fun bindTimeMedicines(lstTimeMedicine: List<TimeMedicine?>?) {
        if (lstTimeMedicine != null) {
            lstTimeMedicine.forEachIndexed { index, item ->
                if (item != null) {
                    when (index) {
                        0 -> {
                            setTimeText(item.medicationTime?.time, R.id.selectTimeOne)
                            setMedicineText(
                                fetchMedicineName(
                                    item.selectedMedicines,
                                    item.patientMedicines
                                ), R.id.selectMedicineOne
                            )
                        }
                        1 -> {
                            setTimeText(item.medicationTime?.time, R.id.selectTimeTwo)
                            setMedicineText(
                                fetchMedicineName(
                                    item.selectedMedicines,
                                    item.patientMedicines
                                ), R.id.selectMedicineTwo
                            )
                        }
                        2 -> {
                            setTimeText(item.medicationTime?.time, R.id.selectTimeThree)
                            setMedicineText(
                                fetchMedicineName(
                                    item.selectedMedicines,
                                    item.patientMedicines
                                ), R.id.selectMedicineThree
                            )
                        }
                        3 -> {
                            setTimeText(item.medicationTime?.time, R.id.selectTimeFour)
                            setMedicineText(
                                fetchMedicineName(
                                    item.selectedMedicines,
                                    item.patientMedicines
                                ), R.id.selectMedicineFour
                            )
                        }
                        4 -> {
                            setTimeText(item.medicationTime?.time, R.id.selectTimeFive)
                            setMedicineText(
                                fetchMedicineName(
                                    item.selectedMedicines,
                                    item.patientMedicines
                                ), R.id.selectMedicineFive
                            )
                        }
                        5 -> {
                            setTimeText(item.medicationTime?.time, R.id.selectTimeSix)
                            setMedicineText(
                                fetchMedicineName(
                                    item.selectedMedicines,
                                    item.patientMedicines
                                ), R.id.selectMedicineSix
                            )
                        }
                        6 -> {
                            setTimeText(item.medicationTime?.time, R.id.selectTimeSeven)
                            setMedicineText(
                                fetchMedicineName(
                                    item.selectedMedicines,
                                    item.patientMedicines
                                ), R.id.selectMedicineSeven
                            )
                        }
                        7 -> {
                            setTimeText(item.medicationTime?.time, R.id.selectTimeEight)
                            setMedicineText(
                                fetchMedicineName(
                                    item.selectedMedicines,
                                    item.patientMedicines
                                ), R.id.selectMedicineEight
                            )
                        }
                    }
                }
            }
        }
    }

    private fun fetchMedicineName(
        lstSelected: List<String?>?,
        lstPatientMedicine: List<PatientMedicine?>?
    ): String {
        // Joins the display names of the selected medicine values with ", ", dropping null or
        // empty values and values with no matching patient medicine. Selected ["a", "b"] with
        // a→"A1" and b→"B2" gives "A1, B2". The separator goes only between names, so none
        // leads or trails.
        val sb = StringBuilder()
        if (lstSelected != null && lstPatientMedicine != null) {
            lstSelected.forEachIndexed { index, value ->
                if (!value.isNullOrEmpty()) {
                    val typeOfMedicine = findMedicineText(value!!, lstPatientMedicine)

                    if (typeOfMedicine != null) {
                        if (sb.isEmpty()) {
                            sb.append(typeOfMedicine)
                        } else {
                            sb.append(", $typeOfMedicine")
                        }
                    }
                }
            }
        }
        return sb.toString()
    }

    /**
     * Returns the text of the first patient medicine whose value equals the given one, skipping
     * null entries. With duplicate values the first wins. No match, or a match whose text is null,
     * gives null, which fetchMedicineName leaves out of the joined names.
     */
    private fun findMedicineText(value: String, lstPatientMedicine: List<PatientMedicine?>): String? {
        return lstPatientMedicine.firstOrNull { it?.value == value }?.text
    }

    /**
     * Shows the progress before asking the presenter. The view callbacks below that report a
     * result, such as showReminderDetail and showErrorMessage, hide it again.
     */
    private fun loadReminder() {
        showProgress(false)
        presenter.onReminderTypeSelected(patientId)
    }

    /**
     * The patient id comes from the int extra "data", and the picker labels from resources. This
     * has to run before anything reads numberPickerDataSource.
     */
    private fun readExtras() {
        patientId = intent.getIntExtra("data", -1)
        logger.debug("####", "Patient ID: $patientId")
        numberPickerDataSource = resources.getStringArray(R.array.number_picker)
    }

    /**
     * Adapts the shared toolbar. It hides the profile image, shows a back arrow that finishes
     * without saving, and relabels resetTPButton as the Save button at text size 18.
     */
    private fun setupToolbar() {
        findViewById<ConsensusTextView>(R.id.screenTitle).text =
            getString(R.string.item_reminder)
        findViewById<CircleImageView>(R.id.ivUserProfile)
            .visibility = View.INVISIBLE
        findViewById<AppCompatImageView>(R.id.ivBackButton)
            .visibility = View.VISIBLE
        findViewById<AppCompatImageView>(R.id.ivBackButton).setOnClickListener {
            finish()
        }

        findViewById<ConsensusButton>(R.id.resetTPButton).text = getString(R.string.button_save)
        findViewById<ConsensusButton>(R.id.resetTPButton).setTextSize(18f)
        findViewById<ConsensusButton>(R.id.resetTPButton).visibility = View.VISIBLE
        findViewById<ConsensusButton>(R.id.resetTPButton).setOnClickListener {
            submitReminder()
        }
    }

    /**
     * Shows the progress and sends the whole current detail to the presenter. The !! throws if
     * Save is tapped before the detail has loaded.
     */
    private fun submitReminder() {
        showProgress(false)
        presenter.saveReminder(reminderDetail!!)
    }

    /**
     * Each time view goes to showTimePicker with its own id and slot index 0 to 7, and each
     * medicine view goes to openMedicineScreen with its slot index. Any other id does nothing. The
     * !! throws on a null view.
     */
    override fun onClick(v: View?) {
        when (val id = v?.id!!) {
            R.id.selectTimeOne -> showTimePicker(id, 0)
            R.id.selectTimeTwo -> showTimePicker(id, 1)
            R.id.selectTimeThree -> showTimePicker(id, 2)
            R.id.selectTimeFour -> showTimePicker(id, 3)
            R.id.selectTimeFive -> showTimePicker(id, 4)
            R.id.selectTimeSix -> showTimePicker(id, 5)
            R.id.selectTimeSeven -> showTimePicker(id, 6)
            R.id.selectTimeEight -> showTimePicker(id, 7)

            R.id.selectMedicineOne -> openMedicineScreen(0)
            R.id.selectMedicineTwo -> openMedicineScreen(1)
            R.id.selectMedicineThree -> openMedicineScreen(2)
            R.id.selectMedicineFour -> openMedicineScreen(3)
            R.id.selectMedicineFive -> openMedicineScreen(4)
            R.id.selectMedicineSix -> openMedicineScreen(5)
            R.id.selectMedicineSeven -> openMedicineScreen(6)
            R.id.selectMedicineEight -> openMedicineScreen(7)
        }
    }

    /**
     * Opens the medicine screen only for a slot that already has a non-null entry in timeMedicine,
     * and otherwise only logs. The whole detail goes under "data" with the slot under "index", and
     * onActivityResult reads the edited detail back from "data".
     */
    private fun openMedicineScreen(index: Int) {
        val timeMedicine = reminderDetail?.timeMedicine?.get(index)
        if (timeMedicine != null) {
            val intent = Intent(this, PatientMedicineActivity::class.java)
            intent.putExtra("data", reminderDetail)
            intent.putExtra("index", index)
            startActivityForResult(intent, medicineRequestCode)
        } else {
            logger.debug("###", "Medication Time Per Day is null")
        }
    }

    /**
     * A cancelled result, or one with no data, leaves the detail as it was. On RESULT_OK the
     * returned parcel replaces the whole detail, so only what the child screen carried back
     * survives. The detail is then marked changed and drawn again, with progress shown around the
     * rebind.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (Activity.RESULT_OK == resultCode && data != null) {
            showProgress(false)
            if (repeatWeekRequestCode == requestCode) {
                reminderDetail = data.getParcelableExtra<Parcelable>("repeat_week_data") as ReminderDetail
            } else if (medicineRequestCode == requestCode) {
                reminderDetail = data.getParcelableExtra<Parcelable>("data") as ReminderDetail
            }
            // A request code other than the two known ones keeps the current detail but still
            // marks it changed and redraws it.
            reminderDetail?.isFormChanged = true
            bindDetail(reminderDetail!!)
            hideProgress()
        }
    }

    /**
     * The tag is the id of the tapped text view. It comes back in onTimeSelected so the chosen time
     * lands on that view.
     */
    private fun showTimePicker(tag: Int, mainIndex: Int) {
        // The slot index is handed to the fragment together with the view id, so that
        // onTimeSelected can write the time into the matching timeMedicine entry.
        val timePickerFragment: TimePickerFragment =
            TimePickerFragment.newInstance(tag, mainIndex)
        // Registers this activity, whose onTimeSelected receives the hour and minute that were
        // picked.
        timePickerFragment.listener = this
        timePickerFragment.show(
            supportFragmentManager,
            TimePickerFragment::class.java.simpleName
        )
    }

    /**
     * Builds a zero-padded 24-hour string, so hour 9 and minute 5 give "09:05". It shows that
     * string in 12-hour form on the view whose id came back as tag. Unless mainIndex is -1, it
     * also stores hour, minutes and the string in that slot's medicationTime.
     */
    override fun onTimeSelected(hour: Int, minute: Int, tag: Int, mainIndex: Int) {
        val selectedTime = String.format("%02d:%02d", hour, minute)
        setTimeText(selectedTime, tag)
        // With mainIndex -1 only the text changes. Otherwise the safe calls skip the store when
        // the list or medicationTime is null, yet isFormChanged is still set whenever a detail
        // exists.
        if (-1 != mainIndex) {
            reminderDetail?.timeMedicine?.get(mainIndex)?.medicationTime?.hours = hour
            reminderDetail?.timeMedicine?.get(mainIndex)?.medicationTime?.minutes =
                minute
            reminderDetail?.timeMedicine?.get(mainIndex)?.medicationTime?.time =
                selectedTime
            reminderDetail?.isFormChanged = true
        }
    }

    /**
     * A null time leaves the view untouched, keeping its placeholder. Otherwise the view is
     * restyled at size 15 in the primary color and shows the time converted from 24-hour to
     * 12-hour text.
     */
    private fun setTimeText(time: String?, tag: Int) {
        if (time != null) {
            val textView =
                findViewById<ConsensusTextView>(tag)
            textView.setTextSize(15f)
            textView.setTextColor(ContextCompat.getColor(this, R.color.color_primary))
            textView.text = TimeTextFormatter.formatTime24To12(time)
        }
    }

    /**
     * An empty string, which is what fetchMedicineName returns when nothing matched, shows the
     * select_medication prompt instead of the names.
     */
    private fun setMedicineText(text: String, tag: Int) {
        val textView =
            findViewById<ConsensusTextView>(tag)
        if (text.isEmpty()) {
            textView.text = getString(R.string.select_medication)
        } else {
            textView.text = text
        }
    }

    /**
     * Stores the detail before binding, so the switch listener that bindDetail can trigger
     * compares against the loaded value and does not mark the form changed.
     */
    override fun showReminderDetail(detail: ReminderDetail) {
        this.reminderDetail = detail
        bindDetail(detail)
        hideProgress()
    }

    /**
     * Draws every view from the detail and needs isMedicationReminderOn to be non-null. With the
     * switch on, it fills the repeat days, the count label, the picker, the rows and the slots.
     * With it off, it hides the picker and all eight rows and blanks both summaries. Setting the
     * switch here can run bindDetail once more through the switch listener.
     */
    private fun bindDetail(detail: ReminderDetail) {
        //Show Reminder Data
        findViewById<SwitchCompat>(R.id.reminderSwitch).isChecked =
            detail.isMedicationReminderOn!!
        if (findViewById<SwitchCompat>(R.id.reminderSwitch).isChecked) {
            val repeatWeeks =
                presenter.formatWeekDays(detail.lstWeekDays)
            // An empty week-day summary keeps whatever text the view already showed.
            if (repeatWeeks.isNotEmpty()) {
                findViewById<ConsensusTextView>(R.id.repeatDayTextView).text = repeatWeeks
            }

            val medicationTimePerDay = detail.medicationTimePerDay
            // A null or 0 count leaves the picker, rows and slots as they were. For example, 3
            // sets picker index 2, the label numberPickerDataSource[2] and rows One to Three, then
            // binds the slots from timeMedicine.
            if (medicationTimePerDay != null && medicationTimePerDay != 0) {
                findViewById<NumberPicker>(R.id.repeatTimePicker).value = medicationTimePerDay - 1
                findViewById<ConsensusTextView>(R.id.reminderCountTextView).text = numberPickerDataSource[medicationTimePerDay - 1]
                updateRepeatRows(medicationTimePerDay)
                bindTimeMedicines(detail.timeMedicine)
            }
        } else {
            // The slot time and medicine texts are not cleared here, so turning the switch back on
            // shows them again.
            findViewById<LinearLayout>(R.id.itemPicker)
                .visibility = View.GONE
            findViewById<RelativeLayout>(R.id.itemRepeatOne)
                .visibility = View.GONE
            findViewById<RelativeLayout>(R.id.itemRepeatTwo)
                .visibility = View.GONE
            findViewById<RelativeLayout>(R.id.itemRepeatThree)
                .visibility = View.GONE
            findViewById<RelativeLayout>(R.id.itemRepeatFour)
                .visibility = View.GONE
            findViewById<RelativeLayout>(R.id.itemRepeatFive)
                .visibility = View.GONE
            findViewById<RelativeLayout>(R.id.itemRepeatSix)
                .visibility = View.GONE
            findViewById<RelativeLayout>(R.id.itemRepeatSeven)
                .visibility = View.GONE
            findViewById<RelativeLayout>(R.id.itemRepeatEight)
                .visibility = View.GONE
            findViewById<ConsensusTextView>(R.id.reminderCountTextView)
                .text = ""
            findViewById<ConsensusTextView>(R.id.repeatDayTextView)
                .text = ""
        }
    }

    /**
     * Gives the presenter this activity as its Context.
     */
    override fun getAppContext(): Context {
        return this
    }

    /**
     * Hides the progress and shows authExpireMessage through showErrorDialog.
     */
    override fun setName(authExpireMessage: String) {
        hideProgress()
        showErrorDialog(this, authExpireMessage)
    }

    /**
     * Returns the application context, which lives longer than this activity.
     */
    fun getGlobalContext(): Context {
        return applicationContext
    }

    /**
     * Hides the progress and shows the message through showMessageDialog, passing the true flag as
     * it stands.
     */
    override fun showSuccessMessage(errorMessage: String) {
        hideProgress()
        showMessageDialog(this, errorMessage, true)
    }

    companion object
}
