/*
 * Base fragment that caches its host as a BaseActivity, along with the application, the user
 * session and the logger, once the host exists. It forwards progress and dialog calls to that
 * host. The host must be a BaseActivity, otherwise the cast in onActivityCreated throws.
 */
package app.ble.scan

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.lanlero.core.ConsensusApplication

open class BaseFragment : Fragment() {

    // Named apart from Fragment's final getActivity() on the JVM.
    @get:JvmName("getBaseActivity")
    protected lateinit var activity: BaseActivity
    protected lateinit var app: ConsensusApplication
    protected lateinit var userSecurePreferences: UserSession
    protected lateinit var logger: Logger

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // This field is set only here. hideProgress and the dialog helpers throw
        // UninitializedPropertyAccessException if they are called before this point.
        activity = getActivity() as BaseActivity
        app = activity.application as ConsensusApplication

        val instance = ConsensusApplication.getInstance()!!
        userSecurePreferences = instance.userSecurePreferences

        logger = Logger.getOrCreate()
    }

    /**
     * This uses requireActivity instead of the cached field, so it works before onActivityCreated
     * as long as the fragment is attached.
     */
    protected fun showProgress(cancelable: Boolean) {
        (requireActivity() as BaseActivity).showProgress(cancelable)
    }

    protected fun hideProgress() {
        activity.hideProgress()
    }

    fun showMessageDialog(context: Context, message: String, cancel: Boolean) {
        activity.showMessageDialog(context, message, cancel)
    }

    fun showErrorDialog(context: Context, message: String) {
        activity.showErrorDialog(context, message)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
