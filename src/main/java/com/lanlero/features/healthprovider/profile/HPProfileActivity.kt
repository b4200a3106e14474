/*
 * Shows the health provider's profile screen, filling the name and picture from
 * userSecurePreferences and wiring rows for change password, about and logout. Changing the
 * picture is a chain: the edit icon asks for camera permission, a grant leads to a storage
 * permission request, and a second grant opens a camera-or-gallery list whose result is passed to
 * the FileUploadPresenter with the user id. Results come back through the FileUploadView
 * overrides. showDetailedStatus and showUploadResult redraw the picture, while showStatus either
 * clears preferences and opens login or reports an error. Progress is shown before each presenter
 * call and hidden in the status callbacks.
 */
package com.lanlero.features.healthprovider.profile

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItems
import com.lanlero.features.commonfeatures.changepassword.ChangePasswordActivity
import com.lanlero.features.healthprovider.about.HPAboutActivity
import com.lanlero.features.login.LoginActivity
import com.lanlero.hp.R
import com.lanlero.shared.customviews.textview.ConsensusTextView
import com.lanlero.shared.reusable.components.GTImageView

import de.hdodenhof.circleimageview.CircleImageView

import app.ble.scan.BaseActivity
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import app.ble.scan.MediaUtils
import app.ble.scan.PermissionHelper
import app.ble.scan.PermissionHelper.PermissionCallback
import app.ble.scan.PermissionRequester.INSTANCE as PermissionRequester
import app.ble.scan.FileUploadContract.FileUploadPresenter
import app.ble.scan.FileUploadContract.FileUploadView
import app.ble.scan.ProfilePresenter

class HPProfileActivity : BaseActivity(),
    FileUploadView, PermissionCallback {

    /**
     * Built with this activity as its FileUploadView, so it lives exactly as long as the activity.
     */
    private val presenter: FileUploadPresenter = ProfilePresenter(this)

    /**
     * Gives the application context, unlike getActivity at the end of the class, which returns the
     * activity itself.
     */
    override fun getAppContext(): Context = applicationContext

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hpprofile)
        setupToolbar()
        loadUserProfile()
        setClickListeners()
    }

    private fun loadUserProfile() {
        findViewById<ConsensusTextView>(R.id.textViewUserName).text = userSecurePreferences.userName
        // The same URL is loaded twice: full size with a placeholder into the circle, and as a
        // 30x30 centre-cropped copy into imageview_blur. DiskCacheStrategy.ALL keeps both the
        // source and the resized result on disk.
        Glide.with(this)
            .load(userSecurePreferences.profileImageUrl)
            .apply(RequestOptions().placeholder(R.mipmap.profile_avtar).centerCrop())
            .into(findViewById(R.id.imageView_circle))
        Glide.with(this)
            .load(userSecurePreferences.profileImageUrl)
            .apply(
                RequestOptions()
                    .centerCrop()
                    .override(30,30)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
            )
            .into(findViewById(R.id.imageview_blur))
    }

    private fun setClickListeners() {
        findViewById<LinearLayout>(R.id.itemChangePassword).setOnClickListener { openChangePassword() }
        findViewById<LinearLayout>(R.id.itemLogout).setOnClickListener { showLogoutDialog() }
        findViewById<LinearLayout>(R.id.itemAbout).setOnClickListener { openAbout() }
        findViewById<GTImageView>(R.id.imageview_edit_image).setOnClickListener {
            // Passes this twice, as the activity that asks and as the PermissionCallback, so the
            // answer arrives in onPermissionResult below.
            PermissionRequester.requestCameraPermission(this, this)
        }
    }


    private fun openAbout() {
        val intent = Intent(this@HPProfileActivity, HPAboutActivity::class.java)
        startActivity(intent)
    }

    private fun showLogoutDialog() {
        // Not cancelable, so only the two buttons close it. The Yes path calls
        // presenter.startUpload(), and the outcome is handled in showStatus: success clears
        // preferences and opens login.
        MaterialDialog(this)
            .message(text = getString(R.string.logout_confirmation_text))
            .cancelable(false)
            .negativeButton(R.string.logout_no, "No") { it.dismiss() }
            .positiveButton(R.string.logout_yes, "Yes") { dialog ->
                dialog.dismiss()
                showProgress(false)
                presenter.startUpload()
            }
            .show()
    }

    private fun openChangePassword() {
        val intent = Intent(this@HPProfileActivity, ChangePasswordActivity::class.java)
        startActivity(intent)
    }



    private fun setupToolbar() {
        findViewById<ConsensusTextView>(R.id.screenTitle).text = getString(R.string.title_activity_profile)
        findViewById<CircleImageView>(R.id.ivUserProfile).visibility = View.INVISIBLE
        findViewById<AppCompatImageView>(R.id.ivBackButton).visibility = View.VISIBLE
        findViewById<AppCompatImageView>(R.id.ivBackButton).setOnClickListener { finish() }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the raw result to PermissionHelper with this activity, which is how
        // onPermissionResult gets a single granted flag per request code.
        PermissionHelper.onRequestPermissionsResult(
            this,
            requestCode,
            permissions,
            grantResults
        )
    }

    override fun onPermissionResult(isGranted: Boolean, requestCode: Int) {
        // Storage is requested only after camera is granted. A denial at either step ends the
        // chain with no message, and any other request code is ignored.
        when (requestCode) {
            PermissionRequester.cameraRequestCode -> {
                if (isGranted) {
                    PermissionRequester.requestStoragePermission(this, this)
                }
            }

            PermissionRequester.storageRequestCode -> {
                if (isGranted) {
                    showImageSourceDialog()
                }
            }
        }
    }

    private fun showImageSourceDialog() {
        val dialog = MaterialDialog(this@HPProfileActivity)
        dialog.listItems(
            R.array.dialog_options
        ) { _, index, _ ->
            if (index == 0) {
                openCamera()
            } else if (1 == index) {
                openGallery()
            }
        }
        dialog.show()
    }

    private fun openCamera() {
        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val photoFile = MediaUtils.createPublicPhotoFile()
        // The path is saved before the camera starts, and only when a file was created, because
        // ACTION_IMAGE_CAPTURE writes to EXTRA_OUTPUT rather than returning the path.
        photoFile?.let { userSecurePreferences.setFcmTokenPrefix(it.absolutePath) }
        cameraIntent.putExtra(
            MediaStore.EXTRA_OUTPUT,
            MediaUtils.getUriForFile(applicationContext, photoFile)
        )
        startActivityForResult(cameraIntent, CAMERA_IMAGE_REQUEST)
    }

    private fun openGallery() {
        val galleryIntent = Intent(
            Intent.ACTION_PICK,
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        )
        // Limits the pick to images, and the chooser lets the user choose which app handles it.
        galleryIntent.type = "image/*"
        val chooserIntent =
            Intent.createChooser(galleryIntent, getString(R.string.picker_title))
        startActivityForResult(chooserIntent, GALLERY_IMAGE_REQUEST)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Only RESULT_OK results reach the presenter, so backing out of the camera or the gallery
        // changes nothing. The request code (3456 camera, 3457 gallery) tells the presenter which
        // source produced the nullable intent.
        if (Activity.RESULT_OK == resultCode && requestCode != RESULT_CANCELED) {
            showProgress(false)
            presenter.onActivityResultReceived(
                intent,
                requestCode,
                userSecurePreferences.userId
            )
        }
    }

    /**
     * On success, the preferences are cleared before leaving for login. A failure with a message
     * shows a dialog, and a failure with a null message is only logged.
     */
    override fun showStatus(success: Boolean, errorMessage: String?) {
        hideProgress()
        if (success) {
            userSecurePreferences.clearAll()
            navigateToLogin()
        } else {
            if (errorMessage != null) {
                showMessageDialog(this@HPProfileActivity, errorMessage, true)
            } else {
                logger.error("###", "Something went wrong with api response")
            }
        }
    }

    private fun navigateToLogin() {
        val loginIntent = Intent(this@HPProfileActivity, LoginActivity::class.java)
        // NEW_TASK together with CLEAR_TASK makes login the only activity left, so Back cannot
        // return to this profile.
        loginIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or
            Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(loginIntent)
        finish()
    }

    override fun showUploadResult(profilePictureFilePath: String) {
        // Memory and disk caching are skipped for the circle, so a new picture saved under a path
        // used before is decoded fresh instead of served stale.
        Glide.with(this)
            .load(profilePictureFilePath)
            .apply(
                RequestOptions()
                    .placeholder(R.mipmap.profile_avtar)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .centerCrop()
            )
            .into(findViewById(R.id.imageView_circle))
        Glide.with(this)
            .load(profilePictureFilePath)
            .apply(
                RequestOptions()
                    .centerCrop()
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .override(30,30)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
            )
            .into(findViewById(R.id.imageview_blur))
    }

    /**
     * On failure profileImageUrl is left unchanged, so the redraw below shows the previous picture
     * again. For example, a failed upload after a successful one keeps showing the earlier image.
     */
    override fun showDetailedStatus(success: Boolean, detailedErrorMessage: String?, imagePath: String) {
        hideProgress()
        if (success) {
            userSecurePreferences.profileImageUrl = imagePath
        } else {
            showMessageDialog(currentActivity(), detailedErrorMessage!!, true)
        }
        showUploadResult(userSecurePreferences.profileImageUrl)
    }

    override fun getActivity(): Context = this

    companion object {
        /**
         * These codes separate camera results from gallery results in onActivityResult and in the
         * presenter.
         */
        const val CAMERA_IMAGE_REQUEST = 3456
        const val GALLERY_IMAGE_REQUEST = 3457
    }
}
