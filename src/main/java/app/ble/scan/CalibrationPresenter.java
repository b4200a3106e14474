/*
 * Bridges a dynamic calibration screen and the BLE manager service. onEnter saves the Activity and
 * hands three result receivers to the service in one start intent. The receivers call back into
 * this class through the listener interfaces it implements, and each callback is passed on to the
 * view held through a weak reference. onExit, onPause and onResume each send one service action
 * when the service's connection state is 103; otherwise they start a 20-second scan timer or tell
 * the view to skip. onEnter must run before any path that reads the saved Activity, and stop()
 * drops the receivers and the view.
 */
package app.ble.scan;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;

import com.lanlero.bleservice.BLEManagerService;
import com.lanlero.bleservice.blewrapper.dynamiccalibration.DynamicCalibrationReceiver;
import com.lanlero.bleservice.blewrapper.getfault.FaultInformation;
import com.lanlero.bleservice.blewrapper.getfault.GetFaultResultReceiver;
import com.lanlero.bleservice.blewrapper.mainreceiver.BLEMainResultReceiver;
import com.lanlero.hp.R;

import org.jetbrains.annotations.NotNull;

import java.lang.ref.WeakReference;

import app.ble.scan.ActivityNavigation.NavigationCallbacks;

public final class CalibrationPresenter implements DeviceEventListener, FaultListener,
        DeviceStateListener, ActivityNavigation.ActivityLifecycle {

    /**
     * Log tag used by the three state callbacks that write to the trace file.
     */
    private final String tag = CalibrationPresenter.class.getSimpleName();
    private final Logger logger = Logger.Companion.getOrCreate();

    /**
     * Weak, so the presenter does not keep the view alive. Every forward checks both the reference
     * and its target for null, and stop() sets it to null so later callbacks are dropped.
     */
    private WeakReference<NavigationCallbacks> viewRef;
    /**
     * Only one scan timer runs at a time: startScanTimer cancels the old one, and onTestResult
     * treats a non-null timer as the sign that a scan is pending.
     */
    private CountDownTimer scanTimer;
    /**
     * The three receivers are created in onEnter and cleared in unregisterReceivers, so they are
     * null before onEnter and after stop().
     */
    private BLEMainResultReceiver mainResultReceiver;
    private DynamicCalibrationReceiver calibrationReceiver;
    private GetFaultResultReceiver faultReceiver;

    /**
     * Set only by onEnter. startScanTimer, onStatus, onTestResult and stop read it, so onEnter has
     * to run before any of them.
     */
    private Activity activity;

    public CalibrationPresenter(@NotNull NavigationCallbacks viewCallback){
        viewRef = new WeakReference<NavigationCallbacks>(viewCallback);
    }

    @Override
    public void onExit(@NotNull Activity a) {
            Intent bleService = new Intent(a.getApplicationContext(),
                    BLEManagerService.class);

            // Only state 103 sends the tibia-info action at once. Any other state goes through
            // startScanTimer, which asks the service to scan and connect and then waits up to 20
            // seconds.
            if (BLEManagerService.Companion.getConnectionState() == 103) {
                bleService.putExtra("com.lanlero.action.BLE_ACTION_KEY",
                        "com.lanlero.action.BLE_ACTION_GET_TIBIA_INFO");
                a.startService(bleService);
            } else {
                startScanTimer();
            }
    }
    /**
     * Sends the same tibia-info action as onExit plus the scan-and-connect extra. It then arms a
     * timer that calls onDone on the view unless onTestResult cancels it first.
     */
    private void startScanTimer() {


        Intent ScanIntent = new Intent(activity.getApplicationContext(), BLEManagerService.class);
        ScanIntent.putExtra("com.lanlero.action.BLE_ACTION_KEY","com.lanlero.action.BLE_ACTION_GET_TIBIA_INFO");
        ScanIntent.putExtra("com.lanlero.action.key.BT_SCAN_AND_CONNECT_KEY","connect");
        activity.startService(ScanIntent);

        // Start the timer for scan.
        if (scanTimer != null) {
            // Cancelling before replacing keeps an earlier timer from firing onDone a second time.
            scanTimer.cancel();
        }
        // The timer runs 20000 ms with 1000 ms ticks: about 20 log lines, then onFinish at the
        // 20-second mark.
        scanTimer = new CountDownTimer( 20000, 1000) {
            public void onTick(long millisUntilFinished) {
                logger.info("timer","---->Scan Timer is running...");
            }
            public void onFinish() {

                // viewRef can already be null here, because stop() does not cancel a running
                // timer.
                if (viewRef != null) {
                    NavigationCallbacks callbacks = viewRef.get();
                    if (callbacks != null) callbacks.onDone();
                }
            }
        }.start();
    }

    @Override
    public void onPause(@NotNull Activity a) {

            Intent startCalibration = new Intent(a.getApplicationContext(), BLEManagerService.class);
            // In state 103 this sends the START_DYNAMIC_CALIBRATION action. In any other state
            // nothing is sent and the view is told to skip.
            if (BLEManagerService.Companion.getConnectionState() == 103) {
                startCalibration.putExtra("com.lanlero.action.BLE_ACTION_KEY",
                        "com.lanlero.action.BLE_ACTION_START_DYNAMIC_CALIBRATION");
                a.startService(startCalibration);
            } else {
                if (viewRef != null) {
                    NavigationCallbacks callbacks = viewRef.get();
                    if (callbacks != null) callbacks.onSkip();
                }
            }
    }

    @Override
    public void onResume(@NotNull Activity a) {
            Intent startCalibration = new Intent(a.getApplicationContext(), BLEManagerService.class);
            // Mirrors the lifecycle onPause but sends STOP_DYNAMIC_CALIBRATION, with the same skip
            // path when the state is not 103.
            if (BLEManagerService.Companion.getConnectionState() == 103) {
                startCalibration.putExtra("com.lanlero.action.BLE_ACTION_KEY",
                        "com.lanlero.action.BLE_ACTION_STOP_DYNAMIC_CALIBRATION");
                a.startService(startCalibration);
            } else {
                if (viewRef != null) {
                    NavigationCallbacks callbacks = viewRef.get();
                    if (callbacks != null) callbacks.onSkip();
                }
            }
    }

    @Override
    public void onEnter(@NotNull Activity a) {
        this.activity = a;
        // Each receiver gets its own Handler built on the calling thread, so its callbacks come
        // back on that thread's looper.
        mainResultReceiver = new BLEMainResultReceiver(new Handler(), this);
        calibrationReceiver = new DynamicCalibrationReceiver(new Handler(), this);
        faultReceiver = new GetFaultResultReceiver(new Handler(), this);

        // The service learns of all three receivers from this single intent; no results reach this
        // class before it is delivered.
        Intent bleService = new Intent(a.getApplicationContext(), BLEManagerService.class);
        bleService.putExtra("com.lanlero.action.MAIN_RESULT_RECEIVER_KEY", mainResultReceiver);
        bleService.putExtra("com.lanlero.action.DYNAMC_CALIBRATION_RECEIVER_KEY",
                calibrationReceiver);
        bleService.putExtra("com.lanlero.action.GET_FAULTS_RECEIVER_KEY", faultReceiver);
        a.startService(bleService);
    }

    /**
     * Detaches this presenter from each receiver, then drops the fields, so a second call finds
     * them null and does nothing.
     */
    public void unregisterReceivers(@NotNull Activity a) {
        if (mainResultReceiver != null) {
            mainResultReceiver.clearListener();
        }
        if (calibrationReceiver != null) {
            calibrationReceiver.clear();
        }
        if (faultReceiver != null) {
            faultReceiver.clear();
        }

        mainResultReceiver = null;
        calibrationReceiver = null;
        faultReceiver = null;

    }

    @Override
    public void onToggled(boolean isChecked) {
        if (viewRef != null) {
            NavigationCallbacks callbacks = viewRef.get();
            if (callbacks != null) callbacks.onToggle(isChecked);
        }
    }

    @Override
    public void onStatus(boolean success, @NotNull String code) {
        // On success the code itself goes to the view. Failure codes 01, 03, 05 and 07 become
        // string resources read through the saved Activity.
        if (success) {
            if (viewRef != null) {
                NavigationCallbacks callbacks = viewRef.get();
                if (callbacks != null)
                    callbacks.onResult(true, code);
            }
        } else {
            switch(code){

                case "01":
                    String message1 = activity.getString(R.string.err_another_calibration_in_progress);
                    if (viewRef != null) {
                        NavigationCallbacks callbacks = viewRef.get();
                        if (callbacks != null)
                            callbacks.onResult(false, message1);
                    }
                    return;
                case "03":
                    String message3 = activity.getString(R.string.err_TP_containts_invalid);
                    if (viewRef != null) {
                        NavigationCallbacks callbacks = viewRef.get();
                        if (callbacks != null)
                            callbacks.onResult(false, message3);
                    }
                    return;
                case "05":
                    String message5 = activity.getString(R.string.err_tp_busy);
                    if (viewRef != null) {
                        NavigationCallbacks callbacks = viewRef.get();
                        if (callbacks != null)
                            callbacks.onResult(false, message5);
                    }
                    return;
                case "07":
                    String message7 = activity.getString(R.string.err_tp_life_expired);
                    if (viewRef != null) {
                        NavigationCallbacks callbacks = viewRef.get();
                        if (callbacks != null)
                            callbacks.onResult(false, message7);
                    }
                    return;
                default:
                    // Any other failure code gets no direct result. A GET_FAULTS request goes to
                    // the service, and its reply comes back through faultReceiver to onFault.
                    Intent ScanIntent = new Intent(activity.getApplicationContext(), BLEManagerService.class);
                    ScanIntent.putExtra("com.lanlero.action.BLE_ACTION_KEY","com.lanlero.action.BLE_ACTION_GET_FAULTS");
                    activity.startService(ScanIntent);
            }

        }
    }
    @Override
    public void onProgress(int percent) {
        if (viewRef != null) {
            NavigationCallbacks callbacks = viewRef.get();
            if (callbacks != null)
                callbacks.onStep(percent);
        }
    }

    @Override
    public void onConnectionChanged(boolean connected) {
        if (viewRef != null) {
            NavigationCallbacks callbacks = viewRef.get();
            if (callbacks != null) callbacks.onSwitch(connected);
        }
    }

    @Override
    public void onScanChanged(boolean isScanning) {
        // Starting a scan moves the view on with onNext. Stopping reuses onSwitch, the callback
        // onConnectionChanged uses, here always with false.
        if (isScanning){
            if (viewRef != null) {
                NavigationCallbacks callbacks = viewRef.get();
                if (callbacks != null) callbacks.onNext();
            }
        }else {
            if (viewRef != null) {
                NavigationCallbacks callbacks = viewRef.get();
                if (callbacks != null) callbacks.onSwitch(isScanning);
            }
        }
    }

    @Override
    public void onPowerChanged(boolean isActive) {
        if (viewRef != null) {
            NavigationCallbacks callbacks = viewRef.get();
            if (callbacks != null) callbacks.onFlag(isActive);
        }
    }

    @Override
    public void onDisconnected() {
        // A disconnect is handled like the no-connection branch of the lifecycle onPause and
        // onResume: the view is told to skip.
        if (viewRef != null) {
            NavigationCallbacks callbacks = viewRef.get();
            if (callbacks != null) callbacks.onSkip();
        }
    }

    @Override
    public void onConnected() {
        // The three state callbacks only write fixed lines to the trace file and never reach the
        // view.
        logger.logToTracPatchFile(tag, "On BLE State ON");
    }

    @Override
    public void onScanStarted() {
        logger.logToTracPatchFile(tag, "On BLE State CONNECTED");
    }

    @Override
    public void onTestStarted() {
        logger.logToTracPatchFile(tag, "On BLE State DISCONNECTED");
    }

    /**
     * This no-argument onPause comes from a listener interface and is separate from the lifecycle
     * onPause(Activity); it sends the view back.
     */
    @Override
    public void onPause() {
        if (viewRef != null) {
            NavigationCallbacks callbacks = viewRef.get();
            if (callbacks != null)
                callbacks.onBack();
        }
    }

    @Override
    public void onFault(@NotNull FaultInformation faultInformation) {
        // Fault replies requested in onStatus's default branch end here and reach the view as a
        // failed result carrying the fault's message.
        if (viewRef != null) {
            NavigationCallbacks callbacks = viewRef.get();
            if (callbacks != null)
                callbacks.onResult(false, faultInformation.getFaultMessage());
        }
    }

    /**
     * Acts only once a scan timer exists. Cancelling the timer first keeps onDone() from firing,
     * then it is cleared and onExit() runs again: it requests tibia info or starts a new scan and timer. isComplete
     * is not used.
     */
    @Override
    public void onTestResult(boolean isComplete) {
        if (scanTimer != null) {
            scanTimer.cancel();
            scanTimer = null;
            onExit(activity);
        }
    }
    @Override
    public void stop() {
        // The scan timer is left running; if it finishes later, the null viewRef keeps onFinish
        // from reaching a view.
        unregisterReceivers(activity);
        viewRef = null;
    }
}
