/*
 * More tab of ProviderDashboardActivity: it sets the activity title, hides the profile image and
 * wires each menu row to an activity or to a log-sending flow. The provider-choice row is shown
 * only to users whose secure preferences mark them as midlevel. Log sending is a chain: a confirm
 * dialog, then a progress indicator, then a SendEmailTask that reports back to this fragment
 * through onEmailSent, which removes the progress indicator and shows the outcome.
 */
package app.ble.scan

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.afollestad.materialdialogs.MaterialDialog
import com.lanlero.features.commonfeatures.faq.FAQActivity
import com.lanlero.features.healthprovider.dashboard.ProviderDashboardActivity
import com.lanlero.features.healthprovider.providerlist.ChooseProviderActivity
import com.lanlero.features.healthprovider.reminders.PainScoreReminderActivity
import com.lanlero.features.healthprovider.reminders.WoundScoreReminderActivity
import com.lanlero.hp.R
import com.lanlero.shared.customviews.textview.ConsensusTextView
import com.lanlero.shared.sendemail.SendEmailTask
import com.lanlero.shared.sendemail.SendEmailTaskListener
import kotlinx.android.synthetic.main.fragment_hpmore.*

class ProviderMoreFragment : BaseFragment(), SendEmailTaskListener {

    companion object Factory {
        fun newInstance(): ProviderMoreFragment {
            val args = Bundle()

            val fragment = ProviderMoreFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_hpmore, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Assumes the host is ProviderDashboardActivity; any other host throws ClassCastException.
        val dashboardActivity = activity as ProviderDashboardActivity
        val titleTextView = dashboardActivity.findViewById<ConsensusTextView>(R.id.screenTitle)
        titleTextView?.text = getString(R.string.bottom_bar_menu_more)
        dashboardActivity.setProfileImageVisible(false)
        hideSelectHpIfNotAllowed()
        setupItemClicks()
    }

    private fun hideSelectHpIfNotAllowed() {
        // Only when isMidlevel is true does itemSelectHP stay visible; otherwise it is GONE, so
        // the click listener set on it later can never fire.
        if (userSecurePreferences.isMidlevel) {
            //don't hide
        } else {
            //hide it
            itemSelectHP.visibility = View.GONE
        }
    }

    private fun setupItemClicks() {
        itemPainScoreReminder.setOnClickListener {
            val intent = Intent(activity, PainScoreReminderActivity::class.java)
            startActivity(intent)
        }

        itemWoundReminder.setOnClickListener {
            val intent = Intent(activity, WoundScoreReminderActivity::class.java)
            startActivity(intent)
        }

        itemLogs.setOnClickListener {
            showLogsConfirmDialog()
        }

        itemFAQ.setOnClickListener {
            val intent = Intent(activity, FAQActivity::class.java)
            // The FAQ row is the only one that adds an extra, a boolean under the key ishpfaq.
            intent.putExtra("ishpfaq", true)
            startActivity(intent)
        }

        itemSelectHP.setOnClickListener {
            val intent = Intent(activity, ChooseProviderActivity::class.java)
            startActivity(intent)
        }
    }

    private fun showLogsConfirmDialog() {
        // The negative button only dismisses the dialog; nothing is sent unless the positive
        // button is pressed.
        MaterialDialog(activity)
            .title(R.string.app_generic_name)
            .message(R.string.sen_logs_message)
            .positiveButton(R.string.logout_yes) {
                // Progress is shown before the task starts and stays up until onEmailSent hides
                // it.
                showProgress(true)
                // Passing this as the listener routes the task's result to onEmailSent on this
                // fragment.
                val sendEmailTask = SendEmailTask(userSecurePreferences, this)
                sendEmailTask.execute()
            }
            .negativeButton(R.string.logout_no)
            .show()
    }

    override fun onEmailSent(success: Boolean) {
        hideProgress()
        // Both outcomes show a dismissible message dialog and differ only in the string shown.
        if (success) {
            showMessageDialog(activity, getString(R.string.logs_sent), true)
        } else {
            showMessageDialog(activity, getString(R.string.logs_sent_failed), true)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
