/*
 * Shows the provider's patient list in a RecyclerView inside ProviderDashboardActivity and lets
 * the user search it. The fragment is the view for a PatientListPresenter created at construction.
 * It asks the presenter to load or search and shows a progress indicator, and the presenter
 * answers through showPatients, showStatus or showError, each of which hides the progress again.
 * Every resume empties the search box and the adapter and reloads the full list. Tapping a patient
 * opens PatientDetailActivity with the profile as a Parcelable extra.
 */
package app.ble.scan

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lanlero.features.healthprovider.dashboard.ProviderDashboardActivity
import com.lanlero.features.healthprovider.patientdetail.PatientDetailActivity
import com.lanlero.hp.R
import com.lanlero.models.patientlistresponse.PatientProfile
import com.lanlero.shared.customviews.buttons.ConsensusButton
import com.lanlero.shared.customviews.edittext.ConsensusEditText
import com.lanlero.shared.customviews.textview.ConsensusTextView

class PatientsFragment() : BaseFragment(), PatientListAdapter.PatientClickListener,
    PatientListContract.PatientListView {

    private val presenter: PatientListContract.PatientListPresenter

    private lateinit var adapter: PatientListAdapter

    companion object {

        /**
         * Attaches an empty argument Bundle, so arguments is non-null for fragments made here.
         */
        fun newInstance(): PatientsFragment {

            val fragment = PatientsFragment()
            val args = Bundle()
            fragment.arguments = args

            return fragment
        }
    }

    /**
     * The presenter is built at construction with this fragment as its view, so it exists before
     * any view or lifecycle callback.
     */
    init {
        presenter = PatientListPresenter(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_patients, container, false)
    }

    /**
     * Requires the host activity to be a ProviderDashboardActivity, since the casts throw
     * otherwise. setupRecyclerView initialises the lateinit adapter that showPatients and onResume
     * rely on.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (activity as ProviderDashboardActivity).findViewById<ConsensusTextView>(R.id.screenTitle)?.text =
            getString(R.string.bottom_bar_menu_patients)
        (activity as ProviderDashboardActivity).setProfileImageVisible(false)
        setupRecyclerView()
        setupSearch()

    }

    /**
     * The user cannot dismiss this progress indicator; it is hidden only when the presenter calls
     * back.
     */
    private fun reloadPatients() {
        // Get patients
        showProgress(cancelable = false)
        presenter.loadPatients()


    }

    /**
     * All lookups go through view!!, so this must run after onCreateView has returned the inflated
     * layout.
     */
    private fun setupRecyclerView() {

        adapter = PatientListAdapter(activity as Context, this)
        view!!.findViewById<RecyclerView>(R.id.patientsRecyclerView)
            .setHasFixedSize(true)
        view!!.findViewById<RecyclerView>(R.id.patientsRecyclerView)
            .layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        view!!.findViewById<RecyclerView>(R.id.patientsRecyclerView)
            .adapter = adapter
    }

    private fun setupSearch() {
        view!!.findViewById<ConsensusEditText>(R.id.searchET).setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                actionId == EditorInfo.IME_NULL
            ) {
                (activity as BaseActivity).hideKeyboard()
                return@setOnEditorActionListener true
            }
            false
        }

        view!!.findViewById<ConsensusEditText>(R.id.searchET)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence, start: Int,
                    count: Int, after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence, start: Int,
                    before: Int, count: Int
                ) {
                }

                // An empty box restores the full list by reloading and hides the clear button,
                // whether the text was typed away, cleared by the button or reset in onResume.
                // Non-empty text only shows the button and does not search.
                override fun afterTextChanged(s: Editable) {
                    if (s.toString().length > 0) {
                        view!!.findViewById<ConsensusButton>(R.id.clearSearchButton).visibility =
                            View.VISIBLE
                    } else {
                        view!!.findViewById<ConsensusButton>(R.id.clearSearchButton).visibility =
                            View.GONE
                        presenter.loadPatients()
                        showProgress(true)
                    }
                }
            })
        // Search runs only on the keyboard's search action or an IME_NULL action such as Enter.
        // The text is trimmed before it reaches the presenter, and the event is consumed.
        view!!.findViewById<ConsensusEditText>(R.id.searchET).setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                actionId == EditorInfo.IME_NULL
            ) {
                (activity as BaseActivity).hideKeyboard()
                val searchTxt: String =
                    view!!.findViewById<ConsensusEditText>(R.id.searchET).getText().toString().trim()
                presenter.searchPatients(searchTxt)
                showProgress(true)
                return@setOnEditorActionListener true
            }
            false
        }
        // Clearing sets empty text, which fires afterTextChanged above and so reloads the full
        // list.
        view!!.findViewById<ConsensusButton>(R.id.clearSearchButton).setOnClickListener { _ ->
            view!!.findViewById<ConsensusEditText>(R.id.searchET).setText("")
        }
    }

    /**
     * Clicks with a null profile are ignored. PatientProfile must be Parcelable, since the cast
     * throws otherwise, and it is passed under the key patient_data.
     */
    override fun onPatientClicked(position: Int, profile: PatientProfile?) {

        if (profile != null) {

            val intent = Intent(activity, PatientDetailActivity::class.java)
            intent.putExtra("patient_data", profile as Parcelable)
            startActivity(intent)
        }

    }

    /**
     * The adapter receives the list first; an empty list then shows the no-result text in place of
     * rows.
     */
    override fun showPatients(patientList: List<PatientProfile>) {
        adapter.setPatients(patientList)

            if (patientList.isNotEmpty()) {
                view?.findViewById<ConsensusTextView>(R.id.resultErrorText)?.visibility = View.GONE
            } else {
                view?.findViewById<ConsensusTextView>(R.id.resultErrorText)?.visibility = View.VISIBLE
                view?.findViewById<ConsensusTextView>(R.id.resultErrorText)?.text =
                    getString(R.string.no_result_found)
            }

        hideProgress()
    }

    /**
     * isSuccessful is not consulted: the message is always shown in the result text view.
     */
    override fun showStatus(isSuccessful: Boolean, errorMessage: String) {
        hideProgress()
        view?.findViewById<ConsensusTextView>(R.id.resultErrorText)?.visibility = View.VISIBLE
        view?.findViewById<ConsensusTextView>(R.id.resultErrorText)?.text =
            errorMessage
    }

    override fun showError(message: String) {
        hideProgress()
        showErrorDialog(activity, message)
    }

    /**
     * Returns null when the fragment is not attached to an activity.
     */
    override fun getAppContext(): Context? {
        return activity
    }


    /**
     * Unlike getAppContext, this throws when the fragment is detached, because of the non-null
     * assertion.
     */
    override fun getBaseContext(): Context {
        return activity!!.applicationContext
    }

    /**
     * Runs on every return to the screen: the search box and adapter are emptied before
     * reloadPatients, so no earlier search results remain while the full list loads.
     */
    override fun onResume() {
        super.onResume()
        view!!.findViewById<ConsensusEditText>(R.id.searchET).setText("")
        adapter.clearPatients()
        reloadPatients()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
