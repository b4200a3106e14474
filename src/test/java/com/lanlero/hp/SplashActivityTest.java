/*
 * Checks which screen the splash opens after its delay, depending on whether a token is held in
 * the user's secure preferences. screenAfterSplash idles the main looper for three seconds so the
 * delayed start runs, then reads the next started activity's class. Without that idle no activity
 * has been started, and the helper would throw on null.
 */
package com.lanlero.hp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lanlero.core.ConsensusApplication;
import com.lanlero.features.SplashActivity;
import com.lanlero.features.healthprovider.dashboard.ProviderDashboardActivity;
import com.lanlero.features.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private String screenAfterSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(Duration.ofSeconds(3).toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void withoutStoredTokenOpensLogin() {
        // clearAll removes any token left by earlier tests.
        ConsensusApplication.getInstance().getUserSecurePreferences().clearAll();
        assertEquals(LoginActivity.class.getName(), screenAfterSplash());
    }

    @Test
    public void withStoredTokenOpensProviderDashboard() {
        ConsensusApplication.getInstance().getUserSecurePreferences().setAuthentication("stored-token");
        assertEquals(ProviderDashboardActivity.class.getName(), screenAfterSplash());
    }
}
