/*
 * Process-wide application object. onCreate publishes itself as the static instance, creates the
 * two secure preference stores, starts Firebase, registers for process lifecycle events and
 * schedules a daily log-cleanup job. currentInstance, getInstance and Companion.getInstance all
 * return the same static field, which is null until onCreate runs. Network requests share one
 * Volley queue built on first use. fetchFcmToken stores the Firebase token in the user preferences
 * once an asynchronous task completes, and the lifecycle callbacks log transitions and track a
 * foreground flag.
 */
package com.lanlero.core;

import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.work.Configuration;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import com.lanlero.shared.services.ClearLogsWorkManager;

import app.ble.scan.Logger;
import app.ble.scan.UserSession;
import app.ble.scan.SecureSettings;

public final class ConsensusApplication extends Application implements LifecycleObserver, Configuration.Provider {

    /**
     * Assigned in onCreate and never cleared, so it holds the one Application object for the life
     * of the process.
     */
    private static ConsensusApplication instance;
    /**
     * Gives Java callers the Kotlin-style Companion.getInstance access; its synchronized method
     * only reads the static field.
     */
    public static final Companion Companion = new Companion();

    private static final String logTag = ConsensusApplication.class.getSimpleName();

    private UserSession userSecurePreferences;
    private SecureSettings hpSecurePreferences;
    private RequestQueue requestQueue;
    private final String className;
    /**
     * True after ON_CREATE or ON_START and false after ON_STOP or ON_DESTROY; each callback
     * assigns a new AtomicBoolean instead of setting this one.
     */
    private AtomicBoolean inForeground;

    public ConsensusApplication() {
        className = ConsensusApplication.class.getSimpleName();
        inForeground = new AtomicBoolean(false);
    }

    public static final ConsensusApplication currentInstance() {
        return instance;
    }

    // Kotlin callers reach the companion's getInstance as a static member of the class.
    public static final ConsensusApplication getInstance() {
        return Companion.getInstance();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else so that code called later in onCreate already sees a non-null
        // instance.
        instance = this;
        userSecurePreferences = new UserSession(this);

        hpSecurePreferences = new SecureSettings(this);
        // Firebase reads its settings from the app's resources.
        FirebaseApp.initializeApp(this);
        // ProcessLifecycleOwner reports the whole app process, so ON_START and ON_STOP follow the
        // app coming to the foreground and leaving it, not any single activity.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        // Trims the log files once a day.
        PeriodicWorkRequest clearLogsRequest = new PeriodicWorkRequest.Builder(ClearLogsWorkManager.class, 24, TimeUnit.HOURS).build();
        // With KEEP, an existing job under this unique name is left as it is, so each launch
        // neither adds a second job nor restarts the 24-hour period.
        WorkManager.getInstance(this).enqueueUniquePeriodicWork("ClearLogsWorkManager", ExistingPeriodicWorkPolicy.KEEP, clearLogsRequest);
    }

    /**
     * Created on first call with the application context and then reused for every request.
     */
    public final RequestQueue getRequestQueue2() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    public final <T> void addToRequestQueue(Request<T> reqQ, String tag) {
        // A null or empty tag falls back to the class simple name, so every request carries a tag
        // that RequestQueue.cancelAll(tag) can match.
        reqQ.setTag(TextUtils.isEmpty(tag) ? logTag : tag);
        RequestQueue queue = getRequestQueue2();
        if (queue != null) {
            queue.add(reqQ);
        }
    }

    /**
     * WorkManager starts on first use with this configuration (the log-retention job).
     */
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }

    public final UserSession getUserSecurePreferences() {
        return userSecurePreferences;
    }

    public final SecureSettings getHpSecurePreferences() {
        return hpSecurePreferences;
    }

    /**
     * Returns at once; the token is written later, and only when the task succeeds with a non-null
     * result, so a failed task leaves the stored token unchanged.
     */
    public final void fetchFcmToken() {
        try {
            FirebaseInstanceId firebaseInstanceId = FirebaseInstanceId.getInstance();
            firebaseInstanceId.getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                @Override
                public final void onComplete(Task<InstanceIdResult> task) {
                    if (task.isSuccessful()) {
                        InstanceIdResult result = task.getResult();
                        if (result != null) {
                            ConsensusApplication.this.getUserSecurePreferences().setFcmToken(result.getToken());
                        }
                    }
                }
            });
        } catch (IllegalStateException ex) {
            Logger.Companion.getOrCreate().error(logTag, "Error to initialise FCM");
        }
    }

    @Override
    public void onTerminate() {
        // The platform calls onTerminate only in emulated process environments, so this log line
        // does not show up on real devices.
        super.onTerminate();
        Logger.Companion.getOrCreate().logToTracPatchFile(className, "-----------------Application Terminated-----------------");
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public final void onAppIsInForeGround() {
        Logger.Companion.getOrCreate().logToTracPatchFile(className, "-----------------Application is in Foreground-----------------");

        inForeground = new AtomicBoolean(true);

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public final void onAppIsInBackGrounded() {
        Logger.Companion.getOrCreate().logToTracPatchFile(className, "-----------------Application is in Background-----------------");
        inForeground = new AtomicBoolean(false);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public final void onAppIsDestroyed() {
        Logger.Companion.getOrCreate().logToTracPatchFile(className, "-----------------Application is destroyed-----------------");
        inForeground = new AtomicBoolean(false);
    }

    /**
     * Marks the app as in the foreground as soon as the process lifecycle reports creation, before
     * any ON_START.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public final void onApplicationLaunched() {
        inForeground = new AtomicBoolean(true);
    }

    public static final class Companion {

        private Companion() {
        }

        public final synchronized ConsensusApplication getInstance() {
            return ConsensusApplication.currentInstance();
        }
    }
}
