package app.ble.scan

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.afollestad.materialdialogs.MaterialDialog
import com.lanlero.hp.R

/**
 * Runtime permission requests. The callback given to requestPermission receives the result of its
 * request code once the activity passes its onRequestPermissionsResult on to this helper.
 */
object PermissionHelper {

    private const val locationRequestCode = 101
    private const val storageRequestCode = 102

    /** PermissionRequester sets it to 1 before each of its requests. */
    var requestState: Int = 0

    private val pendingCallbacks = HashMap<Int, PermissionCallback>()
    private val pendingPermissions = HashMap<Int, String>()
    // Permissions the user refused with "don't ask again"; asking again only shows the reject reason.
    private val blockedPermissions = HashSet<String>()

    interface PermissionCallback {
        fun onPermissionResult(isPermissionGranted: Boolean, requestCode: Int)
    }

    fun getLocationRequestCode(): Int = locationRequestCode

    fun getStorageRequestCode(): Int = storageRequestCode

    fun hasPermission(context: Context, permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    /**
     * A granted permission is reported at once. Otherwise the request reason is shown first when
     * the system says an explanation is due, and the reject reason when the user has blocked it.
     */
    fun requestPermission(activity: Activity, permission: String, requestCode: Int, requestReason: CharSequence,
                          rejectReason: CharSequence, callback: PermissionCallback) {
        if (hasPermission(activity, permission)) {
            callback.onPermissionResult(true, requestCode)
            return
        }
        if (blockedPermissions.contains(permission)) {
            MaterialDialog(activity)
                .title(R.string.app_generic_name)
                .message(text = rejectReason)
                .positiveButton(R.string.ok)
                .show()
            return
        }
        pendingCallbacks[requestCode] = callback
        pendingPermissions[requestCode] = permission
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            MaterialDialog(activity)
                .title(R.string.app_generic_name)
                .message(text = requestReason)
                .cancelable(false)
                .positiveButton(R.string.ok) {
                    ActivityCompat.requestPermissions(activity, arrayOf(permission), requestCode)
                }
                .show()
        } else {
            ActivityCompat.requestPermissions(activity, arrayOf(permission), requestCode)
        }
    }

    fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        val callback = pendingCallbacks.remove(requestCode) ?: return
        val permission = pendingPermissions.remove(requestCode)
        val isGranted = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
        if (!isGranted && permission != null && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            blockedPermissions.add(permission)
        }
        callback.onPermissionResult(isGranted, requestCode)
    }
}
