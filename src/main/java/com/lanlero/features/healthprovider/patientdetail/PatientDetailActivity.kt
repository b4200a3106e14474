/*
 * Shows one patient's detail screen: it reads the patient profile from the launching intent,
 * stores the patch ids and patient id in secure preferences and starts the BLE service in the
 * foreground when both patch ids are present. It then fills the toolbar, builds a three-page pager
 * and asks the presenter to load that patient. The presenter answers through the View2 callbacks,
 * which bind flexion, extension and fragment data, report messages, fill scanned patch names into
 * the open track patch dialog or list found devices. Dialogs for notes, messages and patch pairing
 * send their input to the presenter. onDestroy reverses the setup by stopping the foreground
 * service and clearing the stored ids.
 */
package com.lanlero.features.healthprovider.patientdetail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.viewpager.widget.ViewPager

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import com.lanlero.bleservice.BLEManagerService
import com.lanlero.features.barcodescanner.BarCodeScannerActivity
import com.lanlero.features.commonfeatures.goalmeter.GoalMeterActivity
import com.lanlero.features.commonfeatures.qosalertsscreen.QosAlertsActivity
import com.lanlero.features.healthprovider.calibration.CalibrationActivity
import com.lanlero.features.healthprovider.patientreminder.PatientReminderActivity
import com.lanlero.hp.R
import com.lanlero.models.patientlistresponse.PatientNotes
import com.lanlero.models.patientlistresponse.PatientProfile
import com.lanlero.models.patientspecificdetail.PatientSpecificDetail
import com.lanlero.models.qosalerts.QosSensorsModel
import com.lanlero.shared.customviews.edittext.ConsensusEditText
import com.lanlero.shared.customviews.textview.ConsensusTextView
import com.lanlero.shared.reusable.components.GTImageView

import de.hdodenhof.circleimageview.CircleImageView

import app.ble.scan.BaseActivity
import app.ble.scan.DashboardPagerAdapter
import app.ble.scan.PatientNotesContract.Presenter
import app.ble.scan.PatientNotesContract.View2
import app.ble.scan.DevicePresenter
import app.ble.scan.PatientSummaryFragment
import app.ble.scan.SectionThreeFragment
import app.ble.scan.SectionTwoFragment

import me.relex.circleindicator.CircleIndicator

/**
 * Activity class, which acts as the container of the patient detail fragments.
 * Besides, it starts and stops the BLE service.
 */
class PatientDetailActivity : BaseActivity(), View2 {

    /**
     * The presenter receives this activity as its view, so each result it produces comes back
     * through the overridden View2 methods below.
     */
    private val presenter: Presenter = DevicePresenter(this)
    /**
     * Set in initPatientData; reading it before onCreate reaches that call throws
     * UninitializedPropertyAccessException, so setupToolbar and the dialogs must run after it.
     */
    private lateinit var patientProfile: PatientProfile

    private val tag = PatientDetailActivity::class.java.simpleName
    /**
     * Stays -1 until initPatientData copies the profile's id; selectInitialItem treats -1 as no
     * patient.
     */
    private var patientId = -1
    /**
     * Holds the last track patch dialog so later presenter callbacks can write scanned or selected
     * patch names into its text fields.
     */
    private var materialDialog: MaterialDialog? = null
    private var pagerAdapter: DashboardPagerAdapter? = null
    /**
     * The fragments are created once as fields, so bindPatientDetail can hand data to the same
     * instances that the pager shows.
     */
    private val summaryFragment = PatientSummaryFragment.newInstance()
    private val sectionTwoFragment = SectionTwoFragment.newInstance()
    private val sectionThreeFragment = SectionThreeFragment.newInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_patient_detail)
        // Must come before setupToolbar and selectInitialItem, because both read patientProfile or
        // patientId.
        initPatientData()

        setupToolbar()
        setupViewPager()
        // Runs after setupViewPager so the fragments are already in the adapter when the presenter
        // answers with showPatientDetail.
        selectInitialItem()

        setupClickListeners()
    }

    private fun setupClickListeners() {
        findViewById<GTImageView>(R.id.romLegIcon).setOnClickListener {
            openGoalMeter()
        }
        findViewById<GTImageView>(R.id.btn_message).setOnClickListener {
            showSendMessageDialog()
        }
        findViewById<GTImageView>(R.id.btn_notes).setOnClickListener {
            showNotesDialog()
        }
        findViewById<GTImageView>(R.id.btn_calibrate).setOnClickListener {
            showTrackPatchDialog()
        }
        findViewById<GTImageView>(R.id.btn_reminder).setOnClickListener {
            openReminder()
        }
        findViewById<RelativeLayout>(R.id.qosAlertsContainer).setOnClickListener {
            openQosAlerts()
        }
        findViewById<CircleImageView>(R.id.kssSurveyAlert).setOnClickListener {
            Toast.makeText(activity, "Coming Soon", Toast.LENGTH_SHORT).show()
        }
    }

    private fun openGoalMeter() {
        val intent = Intent(this, GoalMeterActivity::class.java)
        startActivity(intent)
    }

    private fun openReminder() {
        val intent = Intent(this, PatientReminderActivity::class.java)
        // The reminder screen gets the numeric patient id under the "data" key rather than the
        // whole profile.
        intent.putExtra("data", patientId)
        startActivity(intent)
    }

    private fun openQosAlerts() {
        val intent = Intent(this, QosAlertsActivity::class.java)
        startActivity(intent)
    }

    private fun showNotesDialog() {
        val materialDialog = MaterialDialog(this).customView(R.layout.dialog_patient_details_notes, scrollable = true)
        val notesEditText = materialDialog.getCustomView()!!.findViewById<ConsensusEditText>(R.id.notesEditText)
        val cancelTextView = materialDialog.getCustomView()!!.findViewById<ConsensusTextView>(R.id.nCancelTextView)
        val sendTextView = materialDialog.getCustomView()!!.findViewById<ConsensusTextView>(R.id.nSendTextView)
        // Captured before the dialog opens, so the send handler later sees the note that existed
        // at opening, even if showNote has since replaced the profile's note.
        val patientNotes = patientProfile.patientNotes
        // An existing note text pre-fills the field; with no note the field starts empty.
        patientNotes?.notes?.let {
            notesEditText.setText(it)
        }
        cancelTextView.setOnClickListener {
            notesEditText.error = null
            notesEditText.clearFocus()
            materialDialog.dismiss()
        }
        sendTextView.setOnClickListener {
            // Text is trimmed, so input made only of spaces counts as empty and shows the
            // enter_notes error instead of saving.
            val notes = notesEditText.getText()?.toString()?.trim()
            notes?.let {
                if (it.isNotEmpty()) {
                    // Only changes the profile when a note object already exists; for a new note
                    // the profile is updated later by showNote.
                    patientProfile.patientNotes?.notes = it
                    notesEditText.error = null
                    notesEditText.clearFocus()
                    materialDialog.dismiss()
                    showProgress(true)
                    if (patientNotes != null) {
                        // An existing note is saved under its own id, and the !! throws if that
                        // note has a null iD.
                        presenter.saveNote(patientNotes.iD!!, it, patientId, patientNotes)
                    } else {
                        // With no existing note, a new PatientNotes is built with id 0 and the
                        // typed text, and saveNote receives 0 as the note id.
                        val note = PatientNotes("", 0, it, patientId, 0, "")
                        presenter.saveNote(0, it, patientId, note)
                    }
                } else {
                    notesEditText.error = getString(R.string.enter_notes)
                }
            }

        }
        materialDialog.show()
        // Applied after show so the soft keyboard does not pop up by itself when the dialog opens.
        materialDialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }

    private fun showTrackPatchDialog() {
        // Not cancelable, so the dialog closes only through its own cancel button or after a
        // confirmed submit.
        val materialDialog =
            MaterialDialog(this)
                .customView(R.layout.dialog_add_trackpatch)
                .cancelable(false)
        materialDialog.setupTrackPatchDialog()
        materialDialog.show()
        materialDialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }

    /**
     * Setup track patch material dialog for scanning femur and tibia patch.
     */
    private fun MaterialDialog.setupTrackPatchDialog() {

        // Inside this extension, this is the dialog; it is kept in the field so showFailure,
        // showWarning and showDeviceListDialog can reach its fields.
        materialDialog = this

        // Both stored ids must be non-empty to pre-fill; if only one is known, both fields start
        // blank.
        if (userSecurePreferences.getTrackpatchOne().isNotEmpty() && userSecurePreferences.getTrackpatchTwo().isNotEmpty()) {
            findViewById<ConsensusEditText>(R.id.etFemurName).also {
                it.setText(userSecurePreferences.getTrackpatchOne())
            }

            findViewById<ConsensusEditText>(R.id.etTibiaName).also {
                it.setText(userSecurePreferences.getTrackpatchTwo())
            }
        }

        findViewById<GTImageView>(R.id.imgFemurQRScan).also {
            it.setOnClickListener {
                // The request code comes back in onActivityResult, which passes it to the
                // presenter so a scan result can be told apart as femur or tibia.
                startBarcodeScan(DEVICE_ID_FEMUR_REQUEST_CODE)
            }
        }

        findViewById<GTImageView>(R.id.imgFemurBLEScan).also {
            it.setOnClickListener {
                showProgress(false)
                // The femur BLE button calls startEdit and the tibia one calls openEditor; both
                // pass the request code that decides which field is filled later.
                presenter.startEdit(DEVICE_ID_FEMUR_REQUEST_CODE, activity)
            }
        }

        findViewById<GTImageView>(R.id.imgTibiaQRScan).also {
            it.setOnClickListener {
                startBarcodeScan(DEVICE_ID_TIBIA_REQUEST_CODE)
            }
        }

        findViewById<GTImageView>(R.id.imgTibiaBLEScan).also {
            it.setOnClickListener {
                showProgress(false)
                presenter.openEditor(DEVICE_ID_TIBIA_REQUEST_CODE, activity)
            }
        }

        findViewById<RelativeLayout>(R.id.dialogTPCancel).also {
            it.setOnClickListener {
                dismiss()
            }
        }

        findViewById<RelativeLayout>(R.id.dialogTPSubmit).also {
            it.setOnClickListener {
                // findViewById resolves on the dialog here, because the extension receiver takes
                // precedence over the activity.
                val etFemurName = findViewById<ConsensusEditText>(R.id.etFemurName)
                val etTibiaName = findViewById<ConsensusEditText>(R.id.etTibiaName)

                logger.error(tag, "Submit Clicked...FemurName: ${etFemurName.text.toString()}, TibiaName: ${etTibiaName.text}")

                val femurName = etFemurName.text.toString()
                val tibiaName = etTibiaName.text.toString()

                // A femur name must start with "TPF_" and be exactly 16 characters, so for example
                // "TPF_" followed by 12 more characters passes. The tibia name is only checked
                // once the femur name passes, so at most one error shows at a time.
                if (femurName.isNotEmpty() && (femurName.startsWith("TPF_")) && (femurName.length == 16)) {
                   if (tibiaName.isNotEmpty() && (tibiaName.startsWith("TPT_"))&& (tibiaName.length == 16)) {
                       showProgress(false)
                       // this is the dialog, passed on so that showNoteDialog can later dismiss it
                       // before asking to calibrate.
                       presenter.confirmDialog(patientId, femurName, tibiaName, this)
                   } else {
                       etTibiaName.apply {
                           setError(getString(R.string.invalid_tibia_name_message), null)
                       }
                   }
                } else {
                    etFemurName.apply {
                        setError(getString(R.string.invalid_femur_name_message), null)
                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Every result, including the femur and tibia barcode scans, is handed to the presenter,
        // which answers through showFailure or showWarning.
        presenter.handleActivityResult(requestCode, resultCode, data)
    }

    /**
     * Show send message dialog.
     */
    private fun showSendMessageDialog() {
        val materialDialog = MaterialDialog(this).customView(R.layout.dialog_patient_detail_message, scrollable = true)
        val messageEditText = materialDialog.getCustomView()!!.findViewById<ConsensusEditText>(R.id.messageEditText)
        val cancelTextView = materialDialog.getCustomView()!!.findViewById<ConsensusTextView>(R.id.cancelTextView)
        val sendTextView = materialDialog.getCustomView()!!.findViewById<ConsensusTextView>(R.id.sendTextView)

        cancelTextView.setOnClickListener { materialDialog.dismiss() }

        sendTextView.setOnClickListener {
            // Trimmed like the notes input, so blank input shows error_empty_messagebox and
            // nothing is sent.
            val notes = messageEditText.getText()?.toString()?.trim()
            notes?.let {
                if (it.isNotEmpty()) {
                    messageEditText.error = null
                    messageEditText.clearFocus()
                    materialDialog.dismiss()
                    showProgress(true)

                    // The message text and patient id go to the presenter's updateStatus; the
                    // dialog is already dismissed and progress is showing.
                    presenter.updateStatus(it, patientId)
                } else {
                    messageEditText.error = getString(R.string.error_empty_messagebox)
                }
            }

        }
        materialDialog.show()
        materialDialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }

    fun onNotificationAcknowledged(position: Int) {
        // Passes the position with a fixed second argument of 0.
        presenter.onItemChanged(position, 0)
    }

    /**
     * Start Barcode scan activity.
     */
    private fun startBarcodeScan(requestCode: Int) {
        val intent = Intent(this, BarCodeScannerActivity::class.java)
        startActivityForResult(intent, requestCode)
    }

    /**
     * Setup the viewpager to hold all the fragments.
     * This will be used to show 1 fragment at a time.
     */
    private fun setupViewPager() {
        val viewPager = findViewById<ViewPager>(R.id.patientDataViewPager)
        // With only three pages, a limit of 3 keeps every page attached, so data bound to an
        // off-screen fragment is not dropped.
        viewPager.offscreenPageLimit = 3

        // Pages are added in order, so index 0 is the summary, 1 is section two and 2 is section
        // three.
        pagerAdapter = DashboardPagerAdapter(supportFragmentManager)
        pagerAdapter?.addFragment(summaryFragment)
        pagerAdapter?.addFragment(sectionTwoFragment)
        pagerAdapter?.addFragment(sectionThreeFragment)
        viewPager.adapter = pagerAdapter
        val indicator = findViewById<CircleIndicator>(R.id.circleIndicator)
        indicator.setViewPager(findViewById<ViewPager>(R.id.patientDataViewPager))
        val selectedItem = 0
        findViewById<ViewPager>(R.id.patientDataViewPager).setCurrentItem(selectedItem)
    }

    /**
     * Select the patient to show.
     * Only load the data of this patient to fragments.
     */
    private fun selectInitialItem() {
        // Skips loading when patientId is still -1; otherwise progress shows and the presenter's
        // answer arrives in showPatientDetail.
        if (INVALID_CONNECTED_DEVICES != patientId) {
            showProgress(false)
            presenter.selectItem(patientId)
        }
    }

    private fun initPatientData() {
        patientProfile = intent.getParcelableExtra("patient_data")
        // The !! throws if the profile carries no patient id, so the screen cannot open without
        // one.
        patientId = patientProfile.patientID!!
        patientProfile.trackPatchUID?.let {
            // Each patch id that is present is stored separately, and setupTrackPatchDialog later
            // pre-fills from these stored values.
            userSecurePreferences.setTrackpatchOne(it)
        }
        patientProfile.tracPatchUIDTibia?.let {
            userSecurePreferences.setTrackpatchTwo(it)
        }
        userSecurePreferences.setPatientId(patientId)

        //Start the BLE service in the foreground when both patch ids are known
        if (patientProfile.trackPatchUID != null && patientProfile.tracPatchUIDTibia != null) {
            val serviceIntent = Intent(activity.applicationContext, BLEManagerService::class.java)
            serviceIntent.putExtra("com.lanlero.action.BLE_ACTION_KEY", "com.lanlero.action.startforeground")
            // The action extra tells the service to go foreground; onDestroy sends the matching
            // stop action under the same key.
            startService(serviceIntent)
        }
    }

    /**
     * Setup the toolbar.
     * Show back button.
     * Hide profile image.
     * Change title text to this patient name.
     */
    private fun setupToolbar() {
        // A null name part is printed as "null" by string templates.
        val fullName = "${patientProfile.firstName} ${patientProfile.lastName}"
        findViewById<ConsensusTextView>(R.id.screenTitle).apply {
            text = fullName
        }
        findViewById<CircleImageView>(R.id.ivUserProfile).apply {
            visibility = View.GONE
        }
        findViewById<AppCompatImageView>(R.id.ivBackButton).apply {
            visibility = View.VISIBLE
            setOnClickListener {
                finish()
            }
        }
    }

    override fun showPatientDetail(patientDetail: PatientSpecificDetail) {
        logger.error(tag, patientDetail.toString())
        bindPatientDetail(patientDetail)
        hideProgress()
    }

    /**
     * Show the flexion and extension values and pass the patient data to the fragments.
     */
    private fun bindPatientDetail(patientDetail: PatientSpecificDetail) {
        // Each value gets a space and a degree sign, for example flexion 95 gives "95 °".
        val flexion = "${patientDetail.flexion} \u00B0"
        val extension = "${patientDetail.extension} \u00B0"
        findViewById<AppCompatTextView>(R.id.txtFlexionValue).apply {
            text = flexion
        }
        findViewById<AppCompatTextView>(R.id.txtExtension).apply {
            text = extension
        }

        summaryFragment.setPatientData(patientId, patientDetail)
        // Only the summary and section two fragments receive data; section three gets nothing
        // here.
        sectionTwoFragment.bindPatientDetail(patientId, patientDetail)
    }

    override fun showMessage(message: String) {
        showMessageAfterHide(message)
    }

    /**
     * Update the patient note, then show the message.
     */
    override fun showNote(message:String, patientNotes: PatientNotes) {
        // Replaces the profile's note with the presenter's returned one, so the next notes dialog
        // shows and updates the saved note.
        patientProfile.patientNotes = patientNotes
        showMessageAfterHide(message)
    }

    /**
     * Hide the progress dialog, then show message to user.
     */
    private fun showMessageAfterHide(message: String) {
        hideProgress()
        showMessageDialog(this, message, true)
    }

    /**
     * Fill in the scanned femur patch name, or warn when it is not a femur patch.
     */
    override fun showFailure(femur: String) {
        // Despite the name, this fills the femur field with a scanned name starting with "TPF_",
        // and warns with not_femur for any other value.
        hideProgress()
        if (femur.startsWith("TPF_")) {
            materialDialog?.findViewById<ConsensusEditText>(R.id.etFemurName)?.apply {
                setText(femur)
            }
        } else {
            showMessageDialog(this, getString(R.string.not_femur), false)
        }
    }

    /**
     * Tibia counterpart of showFailure: a "TPT_" name fills the tibia field, any other value shows
     * not_tibia.
     */
    override fun showWarning(tibia: String) {
        hideProgress()
        if (tibia.startsWith("TPT_")) {
            materialDialog?.findViewById<ConsensusEditText>(R.id.etTibiaName)?.apply {
                setText(tibia)
            }
        } else {
            showMessageDialog(this, getString(R.string.not_tibia), false)
        }
    }

    /**
     * The dialog argument is the one passed to confirmDialog; it is dismissed only if still
     * showing before asking to start calibration.
     */
    override fun showNoteDialog(message: String, materialDialog: MaterialDialog) {
        hideProgress()
        if (materialDialog.isShowing) {
            materialDialog.dismiss()
        }
        showConfirmCalibrationDialog()
    }

    private fun showConfirmCalibrationDialog() {
        MaterialDialog(activity).show {
            title(R.string.app_generic_name)
            message(R.string.confire_tp_confirmation)
            // Only the positive answer opens CalibrationActivity; the negative button just closes
            // the question.
            positiveButton(R.string.logout_yes) {
                val intent = Intent(activity, CalibrationActivity::class.java)
                startActivity(intent)
            }
            negativeButton(R.string.logout_no)
        }
    }

    override fun showToast(errorMessage: String) {
        hideProgress()
        showMessageDialog(this, errorMessage, true)
    }

    override fun setName(authExpireMessage: String) {
        hideProgress()
        showErrorDialog(this, authExpireMessage)
    }

    /**
     * Show the list of found devices to pick the femur patch from.
     */
    override fun showOptions(bleDeviceList: ArrayList<String>) {
        // The femur and tibia entry points share one dialog and differ only in the request code,
        // which picks the field to fill.
        showDeviceListDialog(bleDeviceList, DEVICE_ID_FEMUR_REQUEST_CODE)
    }

    override fun showSelectedOptions(bleDeviceList: ArrayList<String>) {
        showDeviceListDialog(bleDeviceList, DEVICE_ID_TIBIA_REQUEST_CODE)
    }

    private fun showDeviceListDialog(bleDeviceList: ArrayList<String>, requestCode: Int) {
        hideProgress()
        // An empty device list shows tp_not_found instead of an empty picker.
        if (bleDeviceList.isNotEmpty()) {
            val dialog = MaterialDialog(activity)
            dialog.title(text = getString(R.string.select_tp))
            dialog.cancelable(false)
            dialog.positiveButton(R.string.ok) {

            }
            dialog.negativeButton(R.string.cancel) {
                dialog.dismiss()
            }
            // With a positive button present, the library by default reports the choice when that
            // button is pressed, so the empty positive handler still applies the selection.
            dialog.listItemsSingleChoice(
                    items = bleDeviceList
                    ) { _, _, text ->
                logger.info(tag, "Selected device $text")
                // Writes into the stored track patch dialog; if no such dialog was opened, the
                // safe calls make this do nothing.
                when (requestCode) {
                    DEVICE_ID_FEMUR_REQUEST_CODE -> {
                        materialDialog?.findViewById<ConsensusEditText>(R.id.etFemurName)?.apply {
                            setText(text)
                        }
                    }
                    DEVICE_ID_TIBIA_REQUEST_CODE -> {
                        materialDialog?.findViewById<ConsensusEditText>(R.id.etTibiaName)?.apply {
                            setText(text)
                        }
                    }
                }
            }
            dialog.show()
        } else {
            val message = getString(R.string.tp_not_found)
            showMessageDialog(activity, message, true)
        }

    }

    override fun getAppContext(): Context {
        return this
    }

    override fun onResume() {
        super.onResume()
        // The presenter is rebound to the activity on every resume, not only at creation.
        presenter.bindActivity(activity)
        refreshQosAlerts()
    }

    fun getGlobalContext(): Context {
        return applicationContext
    }

    override fun refreshQosAlerts() {
        // The alert count is read again on each resume, so returning from another screen shows the
        // current count; for example 3 alerts shows the badge with "3", and 0 hides it.
        val alertsCount = QosSensorsModel.getInstance().getSensorAlertMessage(this).size
        if (alertsCount > 0) {
            findViewById<RelativeLayout>(R.id.qosAlertsContainer).apply {
                visibility = View.VISIBLE
            }
            findViewById<ConsensusTextView>(R.id.qosAlertsText).apply {
                text = alertsCount.toString()
            }
        } else {
            findViewById<RelativeLayout>(R.id.qosAlertsContainer).apply {
                visibility = View.GONE
            }
        }
    }

    override fun onDestroy() {
        // Mirrors initPatientData: the stop action is sent even when the start action never was.
        val serviceIntent = Intent(activity.applicationContext, BLEManagerService::class.java)
        serviceIntent.putExtra("com.lanlero.action.BLE_ACTION_KEY", "com.lanlero.action.stopforeground")
        startService(serviceIntent)

        // Blank ids and patient id -1 return the preferences to the no-patient state that
        // setupTrackPatchDialog and initPatientData check against.
        userSecurePreferences.setTrackpatchOne("")
        userSecurePreferences.setTrackpatchTwo("")
        userSecurePreferences.setPatientId(-1)
        QosSensorsModel.getInstance().resetAlerts()
        userSecurePreferences.setBleConnected(false)
        // Cleanup runs before super.onDestroy so the presenter stops while the activity is still
        // valid.
        presenter.stop()
        super.onDestroy()
    }

    companion object {
        /**
         * These request codes serve both as startActivityForResult codes and as the femur or tibia
         * marker passed to the presenter and device list.
         */
        const val DEVICE_ID_FEMUR_REQUEST_CODE = 1201
        const val DEVICE_ID_TIBIA_REQUEST_CODE = 1202
        private const val INVALID_CONNECTED_DEVICES = -1
    }
}
