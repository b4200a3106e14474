/*
 * Drives a screen that configures a BLE device through a presenter and then lets the user start
 * its activation. `onCreate` disables the controls and launches the presenter only when both
 * stored trackpatch values are present. The presenter answers through the `DeviceConfigCallbacks`
 * methods: `onConfigured` fills in the dates and placement, keeps the result and enables the
 * controls, while the other callbacks hide progress and show a message. The user then picks an
 * activation date and a placement, and Activate validates them before passing timestamps to
 * `startWithParams`. The shared state is `placement` and `configurationResult`, and the presenter
 * is stopped in `onDestroy`.
 */
package com.lanlero.features.commonfeatures.configuredevices

import android.app.DatePickerDialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import com.afollestad.materialdialogs.MaterialDialog
import com.lanlero.hp.R
import com.lanlero.models.configuredevices.DeviceConfigurationResult
import com.lanlero.shared.customviews.textview.ConsensusTextView
import com.lanlero.shared.reusable.components.GTImageView
import de.hdodenhof.circleimageview.CircleImageView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.TimeUnit
import app.ble.scan.BaseActivity
import app.ble.scan.BleActivationPresenter
import app.ble.scan.DateUtils
import app.ble.scan.DeviceConfigurator.DeviceConfigActions
import app.ble.scan.DeviceConfigurator.DeviceConfigCallbacks

class ConfigureDeviceActivity : BaseActivity(), DeviceConfigCallbacks {
    /**
     * 0 means no placement is chosen, 1 means medial and 2 means lateral, matching the click
     * listeners. Activate refuses to run while this is 0.
     */
    private var placement = 0
    /**
     * Stays null until `onConfigured` runs. Activate reads the surgery and expiration dates from
     * it.
     */
    private var configurationResult: DeviceConfigurationResult? = null

    /**
     * Built when the activity is constructed, with this activity passed as its callbacks. Every
     * device action on this screen goes through it.
     */
    private val presenter: DeviceConfigActions = BleActivationPresenter(this)

    /***
     *  Method is used for initialise the ui, fetch stored data and set up the listeners
     */

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_configure_devices)
        setupHeader()
        // Runs after `setContentView` because it looks up views, and before the listeners are
        // attached.
        loadDevicesIfReady()
        setupClickListeners()
    }

    /**
     * Disables the controls and launches the presenter when both stored values are present.
     */
    private fun loadDevicesIfReady() {
        // Controls are disabled before the presenter is launched. In this class only
        // `onConfigured` enables them again, so if either stored value is empty the screen stays
        // read-only.
        setButtonsEnabled(false)
        if (userSecurePreferences.trackpatchOne.isNotEmpty() &&
            userSecurePreferences.trackpatchTwo.isNotEmpty()
        ) {
            presenter.launch(activity)
        }
    }

    /**
     * Sets up click listeners for various UI elements.
     * Handles date picker, placement selection, and activation button interactions.
     */
    private fun setupClickListeners() {

        // Date picker launch
        findViewById<LinearLayout>(R.id.itemActivationDate).setOnClickListener {
            launchDatePicker()
        }

        // Medial placement selection
        findViewById<LinearLayout>(R.id.itemMedialPlacement).setOnClickListener {
            // The argument 1 selects medial; `setPlacement` only runs if the user confirms the
            // dialog.
            confirmPlacementChange(1)
        }

        // Lateral placement selection
        findViewById<LinearLayout>(R.id.itemLateralPlacement).setOnClickListener {
            confirmPlacementChange(2)
        }

        // Activate button
        findViewById<Button>(R.id.btnActivate).setOnClickListener {
            // This is the displayed text, written either by the date picker or by `onConfigured`.
            // It is empty until one of them sets it.
            val selectedDate =
                findViewById<ConsensusTextView>(R.id.activationDate).text
            // Validate that an activation date is selected
            if (selectedDate.isEmpty()) {
                showMessageDialog(
                    activity,
                    getString(R.string.activation_date_message),
                    true
                )
                return@setOnClickListener
            }

            // Validate that placement is selected
            if (placement == 0) {
                showMessageDialog(
                    activity,
                    getString(R.string.tp_placement_message),
                    true
                )
                return@setOnClickListener
            }

            // Show progress while the device is activated
            showProgress(true)

            // Prepare parameters for device activation
            val params = HashMap<String, Any>()
            // Get current timestamp (seconds since Unix epoch)
            val timestamp = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())
            // The surgery date from the configuration result is sent under the discharge key. Both
            // dates come from the stored result, not from the views.
            val dischargeTimestamp = DateUtils.toUnixSeconds(configurationResult?.surgeryDate)
            val expirationTimestamp = DateUtils.toUnixSeconds(configurationResult?.expirationDate)

            // The current time is truncated to whole seconds, so 1,234,567 ms becomes 1,234 s. The
            // activation date the user picked is not part of these params; it is read later in
            // `onReadyForActivation`.
            params["CurrentTimeStamp"] = timestamp
            params["ExpirationTimeStamp"] = expirationTimestamp
            params["DischargeTimestamp"] = dischargeTimestamp
            // The same placement value (1 or 2) is sent under both keys.
            params["TracPlacement"] = placement
            params["attachedLeg"] = placement
            presenter.startWithParams(activity, params)
        }

    }

    /**
     * Launch the date picker dialog
     */
    private fun launchDatePicker() {
        // The dialog opens on today's date.
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)

        // The callback builds a calendar from the picked values, where `monthOfYear` is
        // zero-based: 2 is formatted by "MMM" as "Mar". With "dd", day 5 becomes "05".
        // `Locale.ENGLISH` keeps month names in English whatever the device locale is.
        val datePickerDialog = DatePickerDialog(activity,
            { _, year, monthOfYear, dayOfMonth ->
                val c = Calendar.getInstance()
                c.set(Calendar.YEAR, year)
                c.set(Calendar.MONTH, monthOfYear)
                c.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                val dateFormat =
                    SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH)
                val date = dateFormat.format(c.time)
                // The placeholder icon is swapped for the text view. The text becomes non-empty,
                // which is the condition the Activate check tests.
                findViewById<LinearLayout>(R.id.calendarIcn).visibility =
                    View.GONE
                findViewById<ConsensusTextView>(R.id.activationDate).visibility = View.VISIBLE
                findViewById<ConsensusTextView>(R.id.activationDate).text = date
            }, year, month, day
        )

        val calendar1 = Calendar.getInstance()
        val dateFormat = SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH)

        val activationCal = findViewById<ConsensusTextView>(R.id.expirationDate)
        calendar1.time = dateFormat.parse(activationCal.text.toString())

        val datePicker = datePickerDialog.datePicker
        // `maxDate` is the current instant, so only today or earlier dates can be chosen.
        datePicker.maxDate = Date().time

        datePickerDialog.show()
    }

    /**
     * Callback method triggered when device configuration is successful.
     * Updates the activation date, placement, and dates on UI based on configurationResult.
     */
    override fun onConfigured(result: DeviceConfigurationResult?) {
        // Clears the progress that `onResume` started.
        hideProgress()

        // Set surgery date
        findViewById<ConsensusTextView>(R.id.surgeryDate).apply {
            // `result` may be null, in which case null is passed to the formatter for both dates.
            text = DateUtils.formatDisplayDate(result?.surgeryDate)
        }

        // Set expiration date
        findViewById<ConsensusTextView>(R.id.expirationDate).apply {
            text = DateUtils.formatDisplayDate(result?.expirationDate)
        }

        // Show activation date fields if available, else hide
        if (!result?.activationDate.isNullOrEmpty()) {
            findViewById<ConsensusTextView>(R.id.activationDate).apply {
                visibility = View.VISIBLE
            }
            findViewById<LinearLayout>(R.id.calendarIcn).visibility = View.GONE
            findViewById<ConsensusTextView>(R.id.activationDate).apply {
                text = DateUtils.formatDisplayDate(result?.activationDate)
            }
        } else {
            findViewById<LinearLayout>(R.id.calendarIcn).visibility = View.VISIBLE
            findViewById<ConsensusTextView>(R.id.activationDate).apply {
                visibility = View.GONE
            }
        }

        // The stored side is applied directly, with no confirmation dialog. A value other than 1
        // or 2 hides both markers, and Activate will then still reject the placement only if it is
        // 0.
        result?.replacementSide?.let { setPlacement(it.toInt()) }

        // Save the configuration result locally for later use
        this.configurationResult = result
        // Enable activation controls for re-interaction
        setButtonsEnabled(true)
    }

    override fun onConfigError(errorMessage: String) {
        showErrorDialog(activity, errorMessage)
    }

    /**
     * Show confirmation dialog before changing the placement
     *
     * @param newPlacement The new placement value
     */
    private fun confirmPlacementChange(newPlacement: Int) {
        // `cancelable(false)` forces a choice between the two buttons. Cancel leaves the current
        // placement unchanged.
        MaterialDialog(activity).show {
            message(R.string.change_tp_placement_warning_message)
            cancelable(false)
            negativeButton(R.string.cancel)
            positiveButton(R.string.logout_yes) {
                setPlacement(newPlacement)
            }
        }
    }

    /**
     * Apply the selected placement to the UI
     *
     * @param newPlacement The placement value to set
     */
    private fun setPlacement(newPlacement: Int) {
        // The value is stored even when it matches neither branch below.
        placement = newPlacement

        when (placement) {
            1 -> {
                // `INVISIBLE` keeps each marker's layout space, so the row does not shift when the
                // selection changes.
                findViewById<GTImageView>(R.id.placementMedial).visibility = View.VISIBLE
                findViewById<GTImageView>(R.id.placementLateral).visibility = View.INVISIBLE
            }

            2 -> {
                findViewById<GTImageView>(R.id.placementMedial).visibility = View.INVISIBLE
                findViewById<GTImageView>(R.id.placementLateral).visibility = View.VISIBLE
            }

            else -> {
                // For example, 0 hides both markers, which matches the "nothing selected" state
                // that Activate rejects.
                findViewById<GTImageView>(R.id.placementMedial).visibility = View.INVISIBLE
                findViewById<GTImageView>(R.id.placementLateral).visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Enables or disables the buttons based on the given flag.
     * @param enabled  The flag indicating whether the buttons should be enabled or not.
     */
    private fun setButtonsEnabled(enabled: Boolean) {
        // Enable/disable activation controls for interaction
        findViewById<LinearLayout>(R.id.itemLateralPlacement).isEnabled = enabled
        findViewById<LinearLayout>(R.id.itemMedialPlacement).isEnabled = enabled
        findViewById<LinearLayout>(R.id.itemActivationDate).isEnabled = enabled
        // The Activate button is included, so no activation can start while the controls are
        // disabled.
        findViewById<Button>(R.id.btnActivate).isEnabled = enabled
    }

    override fun onFirmwareVersion(errorMessage: String) {
        hideProgress()
        showMessageDialog(activity, errorMessage, true)
    }

    override fun onSerialNumber(resMessage: String) {
        hideProgress()
        // Uses the activity itself as the dialog context. Confirming closes the screen.
        MaterialDialog(this).show {
            title(R.string.app_generic_name)
            message(text = resMessage)
            positiveButton(R.string.ok) {
                finish()
            }
        }
    }

    override fun onModel(response: String) {
        hideProgress()
        showMessageDialog(activity, response, true)
    }

    override fun onReadyForActivation() {
        // Both dates are passed as displayed strings, not parsed values. Only the current
        // `placement` is passed as a number.
        val activationDate =
            findViewById<ConsensusTextView>(R.id.activationDate).text.toString()

        val expirationDate =
            findViewById<ConsensusTextView>(R.id.expirationDate).text.toString()

        presenter.showDialog(activationDate, expirationDate, placement)
    }

    override fun onAddress(errorMessage: String) {
        hideProgress()
        showMessageDialog(activity, errorMessage, true)
    }

    override fun onDeviceNotConnected() {
        hideProgress()
        showMessageDialog(
            activity,
            getString(R.string.tp_not_connected_message),
            true
        )
    }

    /**
     * Shows a message that the BLE connection was dropped.
     */
    override fun onShowProgress() {
        // Despite the method name, it hides progress and reports the dropped connection, as the
        // comment above says.
        hideProgress()
        showMessageDialog(
            activity,
            getString(R.string.blue_ble_connection_dropped),
            true
        )
    }

    /**
     * Shows a message that the Tracpad was not found.
     */
    override fun onHideProgress() {
        hideProgress()
        showMessageDialog(activity, getString(R.string.tp_not_found), true)
    }

    /**
     * Shows progress and notifies the presenter
     */
    override fun onResume() {
        super.onResume()
        // Progress is shown on every resume before the presenter is notified. The callbacks above
        // are the ones that hide it again.
        showProgress(false)
        presenter.onViewResumed()
    }

    /**
     * `getAppContext` returns the activity, while `getGlobalContext` returns the application
     * context, which outlives the activity.
     */
    override fun getAppContext(): Context = this
    fun getGlobalContext(): Context = applicationContext

    private fun setupHeader() {
        findViewById<ConsensusTextView>(R.id.screenTitle).text =
            getString(R.string.title_activity_configure_devices)
        findViewById<CircleImageView>(R.id.ivUserProfile).visibility = View.INVISIBLE
        findViewById<AppCompatImageView>(R.id.ivBackButton).visibility = View.VISIBLE
        // The back arrow closes the screen instead of navigating elsewhere.
        findViewById<AppCompatImageView>(R.id.ivBackButton).setOnClickListener {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Paired with `presenter.launch` in `onCreate`; `stop` runs after the superclass teardown.
        presenter.stop()
    }

}
