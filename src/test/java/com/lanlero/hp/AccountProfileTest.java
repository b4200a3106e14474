/*
 * Robolectric tests of the provider profile screen against the TestBackend server: uploading a
 * camera photo, refusing unreadable images or a missing network, and logging out. Static helpers
 * open the dashboard, the profile and the More tab, and other test classes reuse them. Each test
 * signs in during setUp and drives the screen by clicks and activity results. It then checks
 * UserSession and the server Store, locking the Store for each read.
 */
package com.lanlero.hp;

import static com.lanlero.hp.LoginActivityTest.awaitDialogMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lanlero.core.ConsensusApplication;
import com.lanlero.features.healthprovider.dashboard.ProviderDashboardActivity;
import com.lanlero.features.healthprovider.profile.HPProfileActivity;
import com.lanlero.features.login.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import app.ble.scan.UserSession;
import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class AccountProfileTest {
    private static Path sdcard;
    private UserSession session;

    @Before
    public void setUp() throws Exception {
        // One storage root for the JVM, as on a device: FileProvider keeps the roots it first saw,
        // and Robolectric otherwise puts the public folders outside the external storage directory.
        if (sdcard == null) {
            sdcard = Files.createTempDirectory("sdcard");
        }
        ShadowEnvironment.setExternalStorageDirectory(sdcard);
        ShadowEnvironment.setExternalStoragePublicDirectory(sdcard);
        TestBackend.signIn("alice.morgan@clinic.example", "Provider#2024");
        session = ConsensusApplication.getInstance().getUserSecurePreferences();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    static ProviderDashboardActivity dashboard() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        ProviderDashboardActivity dashboard = Robolectric.buildActivity(ProviderDashboardActivity.class).setup().get();
        // Started intents queue up app-wide: drop the earlier screens' (login's dashboard) ones.
        while (shadowOf(dashboard).getNextStartedActivity() != null) {
        }
        return dashboard;
    }

    /** The profile screen as the dashboard's avatar opens it. */
    static HPProfileActivity openProfile() {
        ProviderDashboardActivity dashboard = dashboard();
        dashboard.findViewById(R.id.ivUserProfile).performClick();
        // Building the profile from the intent that the click started also checks that the avatar
        // really opens it.
        return Robolectric.buildActivity(HPProfileActivity.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();
    }

    /** The dashboard with its More tab chosen in the bottom bar. */
    static ProviderDashboardActivity openMoreTab() {
        ProviderDashboardActivity dashboard = dashboard();
        ((BottomNavigationView) dashboard.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_more);
        // The tab's content appears later, so this waits until the logs item can be found.
        TestBackend.await(() -> dashboard.findViewById(R.id.itemLogs) != null);
        return dashboard;
    }

    /** Taps the edit control and the source at index (0 camera, 1 gallery); returns the intent started for a result. */
    private static Intent pickImageSource(HPProfileActivity profile, int index) {
        profile.findViewById(R.id.imageview_edit_image).performClick();
        // Waits until a MaterialDialog is the latest dialog and is showing, since the click may
        // show it later.
        TestBackend.await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(com.afollestad.materialdialogs.R.id.md_recyclerview_content);
        // A RecyclerView creates view holders only during layout, so the list is measured and laid
        // out at 1000x1000 before the row at index is looked up.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.findViewHolderForAdapterPosition(index).itemView.performClick();
        // The source is started for a result, so the test can answer it later with receiveResult.
        return shadowOf(profile).getNextStartedActivityForResult().intent;
    }

    /** What the camera app does: writes a JPEG to the file the app asked for. */
    private void takePhoto() throws Exception {
        BufferedImage image = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
        image.getGraphics().fillRect(100, 100, 300, 200);
        // ImageIO.write returns false when no JPEG writer is found, so the assert fails instead of
        // silently leaving no file. The path is the one stored under getFcmTokenPrefix.
        assertTrue(ImageIO.write(image, "jpg", new File(session.getFcmTokenPrefix())));
    }

    private static int photoCount() {
        Store store = TestBackend.start().state();
        synchronized (store) {
            return store.profilePhotos().size();
        }
    }

    /** The URL Glide was last asked to draw into the view. */
    private static String shownUrl(View view) {
        // Glide keeps its request on the view under this tag, and the request's private model
        // field holds what was passed to load, here the URL.
        Object request = view.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        try {
            Field model = request.getClass().getDeclaredField("model");
            model.setAccessible(true);
            return String.valueOf(model.get(request));
        } catch (ReflectiveOperationException e) {
            // A missing or unreadable field fails the test instead of returning a wrong URL.
            throw new AssertionError(e);
        }
    }

    @Test
    public void cameraPhotoIsUploadedToTheBlobStoreThenShownPostedAndStored() throws Exception {
        HPProfileActivity profile = openProfile();
        View photo = profile.findViewById(R.id.imageView_circle);
        String old = session.getProfileImageUrl();
        // Uploaded photos are expected under this blob path with the 1_ prefix, which matches
        // account 1 checked below.
        String photos = TestBackend.start().blobBaseUrl() + "patientprofileimages/1_";
        Intent camera = pickImageSource(profile, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        takePhoto();
        // The camera result carries no data intent, because the photo is already in the file that
        // takePhoto wrote.
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
        // Waits until Glide is given a URL under the photo path that differs from the one shown
        // before.
        TestBackend.await(() -> shownUrl(photo).startsWith(photos) && !shownUrl(photo).equals(old));
        String url = shownUrl(photo);
        TestBackend.await(() -> url.equals(session.getProfileImageUrl()));
        Store store = TestBackend.start().state();
        synchronized (store) {
            assertEquals(url, store.account(1).imagePath);
            // The blob key is the URL from patientprofileimages/ onward, and the stored bytes must
            // not be empty.
            assertTrue(store.blob(url.substring(url.indexOf("patientprofileimages/"))).data.length > 0);
        }
    }

    @Test
    public void unreadableImageOrNoNetworkIsReportedAndNothingIsUploaded() throws Exception {
        HPProfileActivity profile = openProfile();
        int before = photoCount();
        String missing = profile.getString(R.string.profile_upload_error_missing_file);

        // An OK camera result without takePhoto leaves no file, which must give the missing-file
        // message.
        shadowOf(profile).receiveResult(pickImageSource(profile, 0), Activity.RESULT_OK, null);
        assertEquals(missing, awaitDialogMessage());
        ShadowDialog.getLatestDialog().dismiss();

        Intent gallery = pickImageSource(profile, 1);
        assertEquals(Intent.ACTION_CHOOSER, gallery.getAction());
        shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/99")));
        assertEquals(missing, awaitDialogMessage());
        ShadowDialog.getLatestDialog().dismiss();

        // With no active network, the upload stops with the lost-connection message even though a
        // photo was taken.
        shadowOf((ConnectivityManager) profile.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Intent camera = pickImageSource(profile, 0);
        takePhoto();
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(profile.getString(R.string.lost_internet_connection), awaitDialogMessage());
        // None of the three cases may add a photo on the server.
        assertEquals(before, photoCount());
    }

    @Test
    public void logoutEndsTheServerSessionClearsStoredDataAndReturnsToLogin() {
        // A device always has an ANDROID_ID (sent as DeviceUUID); Robolectric leaves it unset.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // The token is read before logout so that the server session can be looked up afterwards.
        String token = session.getAuthentication();
        HPProfileActivity profile = openProfile();
        profile.findViewById(R.id.itemLogout).performClick();
        assertEquals(profile.getString(R.string.logout_confirmation_text), awaitDialogMessage());
        // Confirms logout through the dialog's positive button.
        ShadowDialog.getLatestDialog().findViewById(com.afollestad.materialdialogs.R.id.md_button_positive).performClick();
        Intent next = LoginActivityTest.awaitNextActivity(profile);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // CLEAR_TASK must be set, so that login starts with no earlier screens under it.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(profile.isFinishing());
        assertFalse(session.hasAuthentication());
        Store store = TestBackend.start().state();
        synchronized (store) {
            // The server must no longer know the old token.
            assertNull(store.session(token));
        }
    }
}
