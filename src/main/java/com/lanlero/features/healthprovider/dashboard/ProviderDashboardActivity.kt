/*
 * Provider home screen. It swaps three fragments through the bottom navigation, shows the profile
 * image in the toolbar, and starts a permission chain on creation. The chain runs as follows: a
 * location dialog, then the location request. Its result either asks to enable Bluetooth or starts
 * the BLE service, and then storage permission is requested. A denied storage result is requested
 * again. `selectedItemId` stops a reselected tab from rebuilding its fragment. `onStart` fetches a
 * messaging token when none is stored and reloads the profile image each time.
 */
package com.lanlero.features.healthprovider.dashboard

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.View
import app.ble.scan.BaseActivity
import app.ble.scan.PatientsFragment
import app.ble.scan.PermissionHelper
import app.ble.scan.ProviderHomeFragment
import app.ble.scan.ProviderMoreFragment
import com.afollestad.materialdialogs.MaterialDialog
import com.lanlero.bleservice.BLEManagerService
import com.lanlero.core.ConsensusApplication
import com.lanlero.features.healthprovider.profile.HPProfileActivity
import com.lanlero.hp.R
import com.lanlero.shared.customviews.textview.ConsensusTextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import de.hdodenhof.circleimageview.CircleImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

class ProviderDashboardActivity : BaseActivity(), PermissionHelper.PermissionCallback {

    /**
     * `showDefaultFragment` does not set this, so it stays -1 until the listener handles a tab.
     * The first home selection therefore still replaces the home fragment.
     */
    private var selectedItemId: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_provider_dashboard)
        setupProfileButton()
        // The home fragment is shown before the navigation listener is attached, so this first
        // display does not go through the listener.
        showDefaultFragment()
        setupBottomNavigation()
        // Starts the permission chain. It does nothing when coarse location is already granted.
        returnToLogin(currentActivity())
    }

    override fun onStart() {
        super.onStart()
        // The token is fetched only while the stored one is empty. If no application instance is
        // returned, the safe call skips the fetch.
        if (userSecurePreferences.getFcmToken().isEmpty()) {
            ConsensusApplication.getInstance()?.fetchFcmToken()
        }
        loadProfileImage()
    }

    override fun onBackPressed() {
        val bottomNavigationView = findViewById<BottomNavigationView>(R.id.bottom_navigation)
        // Setting `selectedItemId` fires the navigation listener, which shows the home fragment.
        // Back leaves the screen only when home is already selected.
        if (bottomNavigationView.selectedItemId != R.id.action_home) {
            findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.action_home
        } else {
            super.onBackPressed()
        }
    }


    private fun setupProfileButton() {
        findViewById<ConsensusTextView>(R.id.screenTitle).text = getString(R.string.home_title)
        findViewById<CircleImageView>(R.id.ivUserProfile).setOnClickListener { openProfile() }
    }

    private fun loadProfileImage() {
        // A placeholder shows while loading, and the image is cropped to a circle.
        // `diskCacheStrategy` is set twice, and the later call, ALL, is the one in effect.
        val options = RequestOptions().placeholder(R.mipmap.profile_avtar).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).circleCrop().diskCacheStrategy(DiskCacheStrategy.ALL)
        Glide.with(this).load(userSecurePreferences.getProfileImageUrl()).apply(options).into(findViewById<CircleImageView>(R.id.ivUserProfile))
    }

    private fun openProfile() {
        startActivity(Intent(this, HPProfileActivity::class.java))
    }

    private fun showDefaultFragment() {
        showHomeFragment()
    }

    private fun setupBottomNavigation() {
        val bottomNavigationView = findViewById<BottomNavigationView>(R.id.bottom_navigation)
        bottomNavigationView.setOnNavigationItemSelectedListener { item ->
            if (selectedItemId == item.itemId) {
                return@setOnNavigationItemSelectedListener false
            }

            // `selectedItemId` is updated only after the fragment is swapped. Unknown item ids
            // return false and leave it unchanged.
            return@setOnNavigationItemSelectedListener when (item.itemId) {
                R.id.action_home -> {
                    showHomeFragment(); selectedItemId = item.itemId; true
                }

                R.id.action_patients -> {
                    showPatientsFragment(); selectedItemId = item.itemId; true
                }

                R.id.action_more -> {
                    showMoreFragment(); selectedItemId = item.itemId; true
                }
                else -> false
            }
        }
    }

    /**
     * Public so that other classes can hide or show the toolbar avatar. It uses INVISIBLE, so the
     * layout keeps its space.
     */
    fun setProfileImageVisible(isVisible: Boolean) {
        findViewById<CircleImageView>(R.id.ivUserProfile).visibility = if (isVisible) View.VISIBLE else View.INVISIBLE
    }

    private fun showHomeFragment() {
        val fragment = ProviderHomeFragment.newInstance()
        // Each tab switch builds a new fragment instance. The tag is the class's simple name, so
        // the fragment can be found by tag.
        supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, fragment, ProviderHomeFragment::class.java.simpleName).commit()
    }

    private fun showPatientsFragment() {
        val fragment = PatientsFragment.newInstance()
        supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, fragment, PatientsFragment::class.java.simpleName).commit()
    }

    private fun showMoreFragment() {
        val fragment = ProviderMoreFragment.newInstance()
        supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, fragment, ProviderMoreFragment::class.java.simpleName).commit()
    }

     fun showPatientsTab() {
        // This goes through the navigation listener, which shows the patients fragment and records
        // the selection.
        findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.action_patients
    }

    private fun returnToLogin(context: Context) {
        if (!PermissionHelper.hasPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            MaterialDialog(context)
                .title(text = getString(R.string.label_bluetooth_title))
                .message(text = Html.fromHtml(getString(R.string.label_bluetooth_msg1) + getString(R.string.label_bluetooth_msg2)))
                .positiveButton(R.string.okay) {
                    // This activity is passed as the callback, so the result comes back to
                    // `onPermissionResult`.
                    PermissionHelper.requestPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION, PermissionHelper.getLocationRequestCode(),
                        Html.fromHtml(getString(R.string.label_bluetooth_msg1)),
                        Html.fromHtml(getString(R.string.label_bluetooth_msg1)), this)
                }
                .show()
        }
    }

    override fun onPermissionResult(isPermissionGranted: Boolean, requestCode: Int) {
        // In this branch `isPermissionGranted` is not checked. The Bluetooth step and the storage
        // request run whether location was granted or denied.
        if (requestCode == PermissionHelper.getLocationRequestCode()) {
            val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
            if (!bluetoothAdapter.isEnabled) {
                // Asks the user to enable Bluetooth, with request code 0. The BLE service is
                // started only when the adapter is already enabled.
                startActivityForResult(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 0)
            } else {
                val intent = Intent(currentActivity().applicationContext, BLEManagerService::class.java)
                currentActivity().startService(intent)
            }

            PermissionHelper.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, PermissionHelper.getStorageRequestCode(),
                Html.fromHtml(getString(R.string.label_bluetooth_msg1)),
                Html.fromHtml(getString(R.string.label_bluetooth_msg1)), this)
        }

        else if (requestCode == PermissionHelper.getStorageRequestCode()) {
            // Each denied storage result asks again, this time with the storage message text. Only
            // a granted result saves the file-writing flag.
            if (!isPermissionGranted) {
                PermissionHelper.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, PermissionHelper.getStorageRequestCode(),
                    Html.fromHtml(getString(R.string.label_storage_msg1)),
                    Html.fromHtml(getString(R.string.label_storage_msg1)), this)
            } else {
            userSecurePreferences.setFileWritingPermission(true)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes the system results to PermissionHelper, together with the current activity.
        PermissionHelper.onRequestPermissionsResult(currentActivity(), requestCode, permissions, grantResults)
    }
}
