/*
 * Splash screen that shows an image, reads optional "text" and "title" extras, and after a fixed
 * delay opens either the dashboard picked for this build or the login screen, depending on whether
 * the user session has authentication. Navigation runs from a Runnable that onCreate posts to a
 * Handler and onDestroy removes. The Runnable also checks isFinishing, so it does nothing once the
 * activity is closing. configureDashboardTarget must run before the Runnable fires because it sets
 * dashboardIntent.
 */
package com.lanlero.features;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.lanlero.features.athletes.dashboard.AthleteDashboardActivity;
import com.lanlero.features.healthprovider.dashboard.ProviderDashboardActivity;
import com.lanlero.features.login.LoginActivity;
import com.lanlero.hp.R;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;

import app.ble.scan.BaseActivity;
import app.ble.scan.CrashlyticsKit;

public final class SplashActivity extends BaseActivity {

    private final String className = SplashActivity.class.getSimpleName();
    /**
     * Starts false and is only ever set to true, by readNotificationExtras.
     */
    private boolean needsWarning;

    /**
     * Delay before navigating, in milliseconds (3000 ms is three seconds).
     */
    private final long splashDelayMs;

    private Intent dashboardIntent;

    private String title;
    private String text;
    private Handler handler;
    private HashMap<Integer, View> viewCache;

    /**
     * Built once in the constructor so that onDestroy can remove the same instance that onCreate
     * posted.
     */
    private final Runnable navigateRunnable;

    public SplashActivity() {
        splashDelayMs = 3000L;
        navigateRunnable = new Runnable() {
            @Override
            public final void run() {
                // Skips navigation when the activity is already finishing, for example when the
                // user backs out before the delay ends.
                if (!SplashActivity.this.isFinishing()) {
                    // An authenticated session goes to dashboardIntent and any other goes to
                    // LoginActivity; either way the splash finishes so Back does not return to it.
                    if (SplashActivity.this.getUserSecurePreferences().hasAuthentication()) {
                        SplashActivity.this.startActivity(dashboardIntent);
                        SplashActivity.this.finish();
                    } else {
                        Intent intent = new Intent(SplashActivity.this.getApplicationContext(), LoginActivity.class);
                        SplashActivity.this.startActivity(intent);
                        SplashActivity.this.finish();
                    }
                }
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new CrashlyticsKit());
        setContentView(R.layout.activity_splash);
        // Runs after setContentView, because configureDashboardTarget looks up splashImageView,
        // which is not found before the layout is set.
        readNotificationExtras();
        configureDashboardTarget();

        // A no-argument Handler binds to the looper of the calling thread, here the main thread,
        // so the Runnable runs on the UI thread.
        handler = new Handler();
        handler.postDelayed(navigateRunnable, splashDelayMs);
    }

    private void readNotificationExtras() {
        String textValue;
        // text ends up null when the Intent has no extras at all, and "" when extras exist but
        // have no "text" key; title follows the same rule.
        if (getIntent().getExtras() != null) {
            textValue = getIntent().getExtras().getString("text");
            if (textValue == null) {
                textValue = "";
            }
        } else {
            textValue = null;
        }
        text = textValue;
        String titleValue = null;
        if (getIntent().getExtras() != null) {
            titleValue = getIntent().getExtras().getString("title");
            if (titleValue == null) {
                titleValue = "";
            }
        }
        title = titleValue;
        // For example, a null text, "" or "other" matches none of the four values and sets
        // needsWarning, while "pain" leaves it false.
        if (!"pain".equals(textValue) && !"wound".equals(textValue)
                && !"both".equals(textValue) && !"medication".equals(textValue)) {
            needsWarning = true;
        }
    }


    /**
     * Sets the splash image and the dashboard Intent by comparing package-name strings; the Intent
     * stays null if neither comparison matches.
     */
    private void configureDashboardTarget() {
        if ("com.lanlero.hp".equals("com.lanlero.hp")) {
            ((AppCompatImageView) findCachedViewById(R.id.splashImageView))
                    .setImageResource(R.mipmap.patient_splash_screen);
            dashboardIntent = new Intent(getApplicationContext(), ProviderDashboardActivity.class);
        }
        if ("com.lanlero.hp".equals("com.lanlero.patient_acl")) {
            ((AppCompatImageView) findCachedViewById(R.id.splashImageView))
                    .setImageResource(R.mipmap.patient_splash_screen);
            dashboardIntent = new Intent(getApplicationContext(), AthleteDashboardActivity.class);
        }
    }

    @Override
    public void onDestroy() {
        if (handler != null) {
            // Removing the pending Runnable stops a destroyed splash from starting a dashboard or
            // login screen after the delay.
            handler.removeCallbacks(navigateRunnable);
        }
        super.onDestroy();
    }

    // Looks views up once and caches them by id.
    public View findCachedViewById(int id) {
        // The map is created on first use; a null from findViewById is stored but reads back as
        // null, so a missing view is looked up again on the next call.
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

}
