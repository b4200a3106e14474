/*
 * Requests the storage-write and camera runtime permissions through the shared PermissionHelper
 * singleton, supplying a fixed request code and two localized messages for each permission. Each
 * request first sets the helper's request state to 1. It then passes the permission name, the
 * code, the request-reason text and the reject-reason text along with the caller's callback. The
 * getters expose codes 201 and 202 so permission results can be matched back to the request that
 * produced them.
 */
package app.ble.scan;

import android.app.Activity;

import com.lanlero.hp.R;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class PermissionRequester {
    public static final PermissionRequester INSTANCE = new PermissionRequester();
    /**
     * Storage results arrive under 201 and camera results under 202. Any change must keep the two
     * values distinct, or results cannot be told apart.
     */
    private static int storageRequestCode = 201;
    private static int cameraRequestCode = 202;
    private static final int thirdRequestCode = 203;
    private static final int fourthRequestCode = 204;

    private PermissionRequester() {
    }

    public final int getStorageRequestCode() {
        return storageRequestCode;
    }

    public final int getCameraRequestCode() {
        return cameraRequestCode;
    }

    public final void requestStoragePermission(@NotNull Activity activity, @NotNull PermissionHelper.PermissionCallback callback) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(callback, "callback");
        // The state is set before requestPermission is called, so the helper already holds it when
        // the request starts.
        PermissionHelper.INSTANCE.setRequestState(1);
        PermissionHelper helper = PermissionHelper.INSTANCE;
        int requestCode = storageRequestCode;
        // The request-reason string is passed ahead of the reject-reason string, and
        // PermissionHelper receives both before any result arrives.
        String message = activity.getString(R.string.storage_request_reason);
        Intrinsics.checkNotNullExpressionValue(message, "activity.getString(R.str…g.storage_request_reason)");
        CharSequence requestReason = (CharSequence) message;
        message = activity.getString(R.string.storage_reject_reason);
        Intrinsics.checkNotNullExpressionValue(message, "activity.getString(R.string.storage_reject_reason)");
        helper.requestPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE", requestCode, requestReason, (CharSequence) message, callback);
    }

    public final void requestCameraPermission(@NotNull Activity activity, @NotNull PermissionHelper.PermissionCallback callback) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(callback, "callback");
        PermissionHelper.INSTANCE.setRequestState(1);
        PermissionHelper helper = PermissionHelper.INSTANCE;
        int requestCode = cameraRequestCode;
        String message = activity.getString(R.string.camera_request_reason);
        Intrinsics.checkNotNullExpressionValue(message, "activity.getString(R.string.camera_request_reason)");
        CharSequence requestReason = (CharSequence) message;
        message = activity.getString(R.string.camera_reject_reason);
        Intrinsics.checkNotNullExpressionValue(message, "activity.getString(R.string.camera_reject_reason)");
        helper.requestPermission(activity, "android.permission.CAMERA", requestCode, requestReason, (CharSequence) message, callback);
    }
}
