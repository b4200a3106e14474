/*
 * Drives the profile photo flow: it takes a picture result from the camera or gallery, turns it
 * into a local file path, uploads that file through ImageUploadTask, and then posts the uploaded
 * image URL to the photo endpoint. The presenter is its own UploadCallback, so control returns to
 * onFileUploaded once the task finishes, and the follow-up request's reply reaches the view
 * through showDetailedStatus. startUpload is a separate request that posts provider and device
 * details to the LogoutApi endpoint and reports the reply through showStatus. Every view call goes
 * through a weak reference that stop clears, after which replies are dropped.
 */
package app.ble.scan

import android.content.Intent
import android.net.Uri
import app.ble.scan.ApiConfig.LogoutApi.INSTANCE as LogoutApi
import app.ble.scan.ApiEndpoints.PhotoUploadEndpoint.INSTANCE as PhotoUploadEndpoint
import app.ble.scan.FileUploadContract.FileUploadPresenter
import app.ble.scan.FileUploadContract.FileUploadView
import app.ble.scan.NetworkUtil.INSTANCE as NetworkUtil
import app.ble.scan.PhotoHelper.INSTANCE as PhotoHelper
import com.lanlero.core.ConsensusApplication
import com.lanlero.features.healthprovider.profile.HPProfileActivity.Companion.CAMERA_IMAGE_REQUEST
import com.lanlero.features.healthprovider.profile.HPProfileActivity.Companion.GALLERY_IMAGE_REQUEST
import com.lanlero.hp.R
import com.lanlero.models.CommonAPIResponse
import java.io.File
import java.lang.ref.WeakReference
import java.util.HashMap

class ProfilePresenter(viewCallback: FileUploadView) : FileUploadPresenter,UploadCallback {

    private var viewCallbackRef: WeakReference<FileUploadView>? = WeakReference(viewCallback)
    private val requestManager = RequestSender(ApiClient())
    private val tag = FileUploadContract::class.java.simpleName
    private val logger = Logger.getOrCreate()

    override fun startUpload() {
        // An error shows its errorMessage; otherwise the reply is read as a CommonAPIResponse
        // whose success flag must be non-null.
        requestManager.sendRequest(buildProfileRequest()) { _, response, error ->
            if (error != null) {
                viewCallbackRef?.get()?.showStatus(false, error.errorMessage)
            } else {
                val result = response as CommonAPIResponse
                viewCallbackRef?.get()?.showStatus(result.success!!, result.message)
            }
        }
    }

    /**
     * Needs the view to still be reachable: the context is read with !!, so calling this after
     * stop or after the view is collected throws before any request is sent. The context only
     * supplies the device id, and the body carries the provider id, the device token from
     * preferences and fixed type values of "2".
     */
    private fun buildProfileRequest(): ApiRequest {
       val consensusApplication = ConsensusApplication.getInstance()!!
        val userSecurePreferences = consensusApplication.userSecurePreferences

        val id: Int = userSecurePreferences.providerId
        val context = viewCallbackRef?.get()?.baseContext!!
        return ApiRequest().apply {
            method = 1
            url = LogoutApi.logoutUrl
            routeId = LogoutApi.requestCode
            val params = HashMap<String, Any>()
            params[LogoutApi.idKey] = id
            params[LogoutApi.deviceTypeKey] = "2"
            params[LogoutApi.deviceUuidKey] = DeviceUtils.getDeviceId(context)
            params[LogoutApi.memberTypeKey] = "2"
            params[LogoutApi.deviceTokenKey] = userSecurePreferences.fcmToken
            this.params = params
            requestTag = tag
        }
    }

    override fun onActivityResultReceived(intent: Intent?, requestCode: Int, userID: String) {
        // The camera request reads the image from the path stored in preferences, and the gallery
        // request takes it from intent.data. A null data is ignored with no feedback, and other
        // codes are only logged.
        when (requestCode) {
            CAMERA_IMAGE_REQUEST -> {
                handleTempProfileImage(userID)
            }
            GALLERY_IMAGE_REQUEST -> {
                val uri = intent?.data
                if (uri != null) {
                    handleImageUri(uri, userID)
                }
            }
            else -> logger.warn(tag, "onActivityResult profile presenter called")
        }
    }

    /**
     * Reads the file path kept in preferences under fcmTokenPrefix, asks MediaUtils to scan it,
     * loads it as a bitmap and saves that bitmap again with PhotoHelper. It then uploads the saved
     * copy's path rather than the original one. Network availability is checked only after the
     * bitmap is decoded, so a missing file is reported even when offline.
     */
    private fun handleTempProfileImage(userID: String) {
        val context = viewCallbackRef?.get()?.baseContext
        val imgPath = ConsensusApplication.getInstance()?.userSecurePreferences?.fcmTokenPrefix

        if (context != null && imgPath != null) {
            MediaUtils.scanMediaFile(context, imgPath)

            if (imgPath.isNotEmpty()) {
                val img = File(imgPath)
                val bitmap = PhotoHelper.loadBitmap(img)
                if (bitmap != null) {
                    val filepath = PhotoHelper.saveBitmap(bitmap)
                    if (NetworkUtil.isNetworkAvailable(context)) {
                        uploadImage(filepath, userID)
                    } else {
                        viewCallbackRef?.get()?.showDetailedStatus(
                            false,
                            context.getString(R.string.lost_internet_connection),""
                        )
                    }
                } else {
                    logger.error(tag, "Bitmap is null")
                    viewCallbackRef?.get()?.showDetailedStatus(
                        false,
                        context.getString(R.string.profile_upload_error_missing_file),""
                    )
                }

            } else {
                logger.error(tag, "Conversion from Uri to file path error")
                viewCallbackRef?.get()?.showDetailedStatus(
                    false,
                    context.getString(R.string.profile_upload_error_missing_file),""
                )
            }
        } else {
            // A null context means no feedback at all, only this log line; a null path with a live
            // context shows the missing-file message.
            logger.error(tag, "Temporary profile path from share preference is empty or null")
            if (context != null) {
                viewCallbackRef?.get()?.showDetailedStatus(
                    false,
                    context.getString(R.string.profile_upload_error_missing_file),""
                )
            }
        }
    }

    private fun handleImageUri(uri: Uri?, userID: String) {
        // Uses the view's app context here, while the camera path uses baseContext.
        val context = viewCallbackRef?.get()?.getAppContext()
        if (uri != null && context != null) {
            val filepath = PhotoHelper.getPathFromUri(uri, context)
            // Connectivity is checked before the path is examined, so an unresolvable URI while
            // offline reports lost connection, not a missing file.
            if (NetworkUtil.isNetworkAvailable(context)) {
                handleImagePath(filepath, userID)
            } else {
                viewCallbackRef?.get()?.showDetailedStatus(
                    false,
                    context.getString(
                        R.string.lost_internet_connection
                    ),""
                )
            }
        } else {
            logger.error(tag, "Either Uri is null or ActivityContext is null")
            if (context != null) {
                viewCallbackRef?.get()?.showDetailedStatus(
                    false,
                    context.getString(R.string.profile_upload_error_missing_file),""
                )
            }
        }
    }

    private fun handleImagePath(path: String, userID: String) {
        val context = viewCallbackRef?.get()?.getAppContext()

        if (path.isNotEmpty()) {
            uploadImage(path, userID)
        } else {
            logger.error(tag, "Conversion from Uri to file path error")
            if (context != null) {
                viewCallbackRef?.get()?.showDetailedStatus(
                    false,
                    context.getString(R.string.profile_upload_error_missing_file),""
                )
            }
        }
    }

    private fun uploadImage(path: String, userID: String) {
        // The presenter passes itself as the callback, and the task is executed with the patient
        // images container name. onFileUploaded receives the resulting image path.
        val uploadTask = ImageUploadTask(path, userID, this)
        uploadTask.execute(ApiConfig.INSTANCE.patientImagesContainer)
    }

    /**
     * The view sees the uploaded path first, then the same path is sent to the server, and that
     * reply arrives later through showDetailedStatus.
     */
    override fun onFileUploaded(imagePath: String) {
        viewCallbackRef?.get()?.showUploadResult(imagePath)
        uploadImageUrl(imagePath)
    }
    fun uploadImageUrl(imageURL: String) {

        requestManager.sendRequest(buildImageUrlRequest(imageURL)) { _, response, error ->
            if (error != null) {
                viewCallbackRef?.get()?.showDetailedStatus(false, error.errorMessage,"")
            } else if (response != null) {
                val result = response as CommonAPIResponse
                // Only this path passes the image URL; the error path passes an empty string
                // instead.
                viewCallbackRef?.get()?.showDetailedStatus(result.success!!, result.message, imageURL)
            }
        }
    }

    /**
     * Example: a user who is not mid-level, with providerId 42, sends providerId 42, the image
     * path and isMidLevel false. A mid-level user sends providerId 0 and isMidLevel true.
     */
    private fun buildImageUrlRequest(imagePath: String): ApiRequest {

        val consensusApplication = ConsensusApplication.getInstance()!!
        val userSecurePreferences = consensusApplication.userSecurePreferences

        return ApiRequest().apply{
            method = 1
            url = PhotoUploadEndpoint.url
            routeId = PhotoUploadEndpoint.routeId
            val param = HashMap<String, Any>()
            // Mid-level users are sent with provider id 0
            if (userSecurePreferences.isMidlevel){
                param.put(PhotoUploadEndpoint.providerIdKey,0)
            }else{
                param.put(PhotoUploadEndpoint.providerIdKey, userSecurePreferences.providerId)
            }

            param.put(PhotoUploadEndpoint.imagePathKey, imagePath)
            param.put(PhotoUploadEndpoint.isMidLevelKey, userSecurePreferences.isMidlevel)
            params = param
            requestTag = tag
        }
    }

    override fun stop() {
        viewCallbackRef = null
    }
}
