/*
 * Home tab of ProviderDashboardActivity: it sets the activity title, asks its presenter for
 * dashboard data and fills the patient counts and a two-page chart pager when the data arrives.
 * Data flows out through presenter.loadChart and loadData and comes back through the
 * DashboardContract.View2 callbacks. onDestroy calls presenter.stop so late responses are dropped.
 * Tapping the patient alert area switches the activity to its patients tab.
 */
package app.ble.scan

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.lanlero.features.healthprovider.dashboard.ProviderDashboardActivity
import com.lanlero.hp.R
import com.lanlero.models.providerdashboard.ProviderDashboardData
import com.lanlero.shared.customviews.textview.ConsensusTextView
import kotlinx.android.synthetic.main.fragment_hphome.*

class ProviderHomeFragment : BaseFragment(), DashboardContract.View2 {

    // Built with this fragment as its view, so each fragment instance owns its own presenter.
    private val presenter: DashboardContract.Presenter = ProviderDashboardPresenter(this)

    companion object Factory {
        fun newInstance(): ProviderHomeFragment {
            val args = Bundle()

            val fragment = ProviderHomeFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_hphome, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Assumes the host is ProviderDashboardActivity; any other host throws ClassCastException
        // here and in the alert click.
        val dashboardActivity = activity as ProviderDashboardActivity
        val titleTextView = dashboardActivity.findViewById<ConsensusTextView>(R.id.screenTitle)
        titleTextView?.text = getString(R.string.bottom_bar_menu_home)
        dashboardActivity.setProfileImageVisible(true)
        // Runs after onCreateView, so the synthetic view fields used by the callbacks already
        // exist.
        loadDashboard()
        setupPatientAlertClick()
    }

    private fun setupPatientAlertClick() {
        patientAlertContainer.setOnClickListener {
            (activity as ProviderDashboardActivity).showPatientsTab()
        }
    }

    private fun loadDashboard() {
        // The provider ID from secure preferences becomes the single argument of the dashboard
        // URL.
        presenter.loadChart(userSecurePreferences.providerId)
        presenter.loadData()
    }


    override fun showError(errorMessage: String) {
        hideProgress()
        showMessageDialog(activity, errorMessage, true)
    }

    override fun setName(authExpireMessage: String) {
        hideProgress()
        showErrorDialog(activity, authExpireMessage)
    }

    // Returns the activity itself rather than its application context; the presenter uses it to
    // start the registration service.
    override fun getAppContext(): Context {
        return activity
    }

    override fun getBaseContext(): Context {
        return activity.applicationContext
    }

    override fun onDestroy() {
        presenter.stop()
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // With null data nothing is bound, so all three progress containers stay visible.
    override fun showDashboardData(data: ProviderDashboardData?) {
        if (data != null) {
            bindDashboardData(data)
        }
    }

    private fun bindDashboardData(data: ProviderDashboardData) {
        // Each count is written only when present, but its progress container is hidden either
        // way, so a missing count leaves the layout's own text showing.
        data.totalPatients?.let {
            patientCountTextView.text = getString(R.string.patients_count, it)
        }
        patientNumberProgressContainer.visibility = View.GONE
        data.patientAlerts?.let {
            unmetGoalCountTextView.text = it.toString()
        }
        patientAlertProgressContainer.visibility = View.GONE
        setupGraphPager(data)
        graphProgressContainer.visibility = View.GONE
    }

    // Pages are kept in insertion order, and getItem returns the stored instance for a position
    // instead of creating a new one.
    inner class GraphPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        private val mFragments: MutableList<Fragment> = ArrayList()
        override fun getItem(position: Int): Fragment {
            return mFragments[position]
        }

        override fun getCount(): Int {
            return mFragments.size
        }

        fun addFragment(fragment: Fragment) {
            mFragments.add(fragment)
        }
    }

    // Each call builds a fresh adapter that replaces any earlier one; both pages get the same
    // data. The pages belong to this fragment, so a later Home does not find the old ones.
    private fun setupGraphPager(data: ProviderDashboardData) {
        val fragmentManager = childFragmentManager
        val adapter = GraphPagerAdapter(fragmentManager)
        // The two pages differ only in their first argument, 1 and 2.
        adapter.addFragment(DashboardChartFragment.newInstance(1, data))
        adapter.addFragment(DashboardChartFragment.newInstance(2, data))
        dashboardGraphViewPager.adapter = adapter
        // Bound after the adapter is set, so the indicator sees the page count of two.
        circleIndicator.setViewPager(dashboardGraphViewPager)
    }
}
