/*
 * Runs a two-step static calibration, femur first and then tibia, by sending intents to
 * BLEManagerService and reacting to results that return through three receivers. bindActivity must
 * run first, because it stores the activity that the scan, fault and code-mapping paths read, and
 * it hands the receivers to the service. Each start call either asks the service to calibrate at
 * once when the connection state is 103, or asks it to scan and connect under a 20 second timer
 * that onTestResult cancels before retrying the start. Result callbacks arm, cancel or clear a 20
 * second calibration timer and map two-character codes to string resources, falling back to a
 * fault request whose answer arrives in onFault. stop detaches the receivers, cancels all timers
 * and drops the view.
 */
package app.ble.scan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Parcelable;

import com.lanlero.bleservice.BLEManagerService;
import com.lanlero.bleservice.blewrapper.getfault.FaultInformation;
import com.lanlero.bleservice.blewrapper.getfault.GetFaultResultReceiver;
import com.lanlero.bleservice.blewrapper.mainreceiver.BLEMainResultReceiver;
import com.lanlero.bleservice.blewrapper.staticcalibration.StaticCalibrationReceiver;
import com.lanlero.hp.R;

import java.lang.ref.WeakReference;

import kotlin.jvm.internal.Intrinsics;

public final class CalibrationPresenter2
        implements FaultListener, DeviceStateListener, ResultListener, SessionContracts.SessionPresenter {
    private final String tag = CalibrationPresenter2.class.getSimpleName();
    /**
     * Used only by the timers' tick callbacks to log that a countdown is still running.
     */
    private final Logger dataManager = Logger.Companion.getOrCreate();
    /**
     * The view is held weakly so this presenter does not keep it alive. Every callback reads the
     * reference and skips the call when the view is gone or stop has cleared the reference.
     */
    private WeakReference<SessionContracts.SessionView> viewRef;
    /**
     * Created in bindActivity and put into the service intent; stop clears their listeners and
     * then nulls these fields.
     */
    private BLEMainResultReceiver mainResultReceiver;
    private StaticCalibrationReceiver staticCalibrationReceiver;
    private GetFaultResultReceiver faultResultReceiver;
    private Activity activity;
    /**
     * scanTimer covers the femur scan and staticScanTimer the tibia scan; onTestResult uses
     * whichever one is non-null to decide which calibration to restart.
     */
    private CountDownTimer scanTimer;
    private CountDownTimer staticScanTimer;
    /**
     * Armed by onSuccess (step 1) or onWarning (step 2); cancelled and nulled by onInfo, onFailed,
     * onPause, stop and by an unknown code in mapErrorCode.
     */
    private CountDownTimer calibrationTimer;

    public CalibrationPresenter2(SessionContracts.SessionView viewCallback) {
        Intrinsics.checkParameterIsNotNull(viewCallback, "viewCallback");
        viewRef= new WeakReference<>(viewCallback);
    }

    @Override
    public void onDeviceError(String deviceType, String reason) {
        Intrinsics.checkParameterIsNotNull(deviceType, "deviceType");
        Intrinsics.checkParameterIsNotNull(reason, "reason");
        // Device error, enable, resume and visibility events are passed to the DeviceStateListener
        // defaults instead of being handled in this class.
        DeviceStateListener.Defaults.reportErrorEvent(this, deviceType, reason);
    }

    @Override
    public void onEnabled(boolean enabled) {
        DeviceStateListener.Defaults.ignoreBooleanEvent(this, enabled);
    }

    @Override
    public void onResume() {
        DeviceStateListener.Defaults.ignoreEvent(this);
    }

    @Override
    public void onVisible(boolean bool) {
        DeviceStateListener.Defaults.ignoreBooleanValueEvent(this, bool);
    }

    @Override
    public void bindActivity(Activity activity) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        this.activity = activity;
        // A Handler built without arguments uses the calling thread's Looper, so bindActivity must
        // run on a thread that has one, and results are posted back to that thread.
        mainResultReceiver = new BLEMainResultReceiver(new Handler(), (DeviceStateListener) this);
        staticCalibrationReceiver = new StaticCalibrationReceiver(new Handler(), this);
        faultResultReceiver = new GetFaultResultReceiver(new Handler(), (FaultListener) this);
        // This intent has no action key; it only starts the service and gives it the three
        // receivers under their extra keys.
        Intent intent = new Intent(activity.getApplicationContext(), BLEManagerService.class);
        intent.putExtra("com.lanlero.action.MAIN_RESULT_RECEIVER_KEY", (Parcelable) mainResultReceiver);
        intent.putExtra("com.lanlero.action.STATIC_CALIBRATION_RECEIVER_KEY", (Parcelable) staticCalibrationReceiver);
        intent.putExtra("com.lanlero.action.GET_FAULTS_RECEIVER_KEY", (Parcelable) faultResultReceiver);
        activity.startService(intent);
    }

    @Override
    public void startFemurCalibration(Activity activity) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        // state 103: start calibration right away; otherwise scan and connect first
        if (BLEManagerService.Companion.getConnectionState() == 103) {
            // This branch uses the activity passed in, not the bound field, so it works without
            // bindActivity; the scan branch below needs the field.
            Intent intent = new Intent(activity.getApplicationContext(), BLEManagerService.class);
            intent.putExtra("com.lanlero.action.BLE_ACTION_KEY",
                    "com.lanlero.action.BLE_ACTION_START_STATIC_CALIBRATION");
            // The tibia start sends the same action with tibia as the command.
            intent.putExtra("commandToStart", "femur");
            activity.startService(intent);
        } else {
            startScan();
        }
    }

    private final void startScan() {

        Activity activity = this.activity;
        if (activity == null)
            Intrinsics.throwUninitializedPropertyAccessException("activity");
        Context context = activity != null ? activity.getApplicationContext() : null;
        Intent intent = new Intent(context, BLEManagerService.class);
        intent.putExtra("com.lanlero.action.BLE_ACTION_KEY",
                "com.lanlero.action.BLE_ACTION_START_STATIC_CALIBRATION");
        // Same action as the connected path, but with the scan-and-connect extra and no
        // commandToStart; once the scan result arrives, onTestResult runs the femur start again.
        intent.putExtra("com.lanlero.action.key.BT_SCAN_AND_CONNECT_KEY", "connect");
        Activity currentActivity = this.activity;
        if(currentActivity == null) {
            Intrinsics.throwUninitializedPropertyAccessException("activity");
        }
        currentActivity.startService(intent);
        // Cancelling first stops a repeated call from leaving an older timer running that would
        // still fire onTpNotFound.
        if (scanTimer != null) {
            scanTimer.cancel();
        }
        // 20000 ms total with a 1000 ms interval, so about 20 ticks are logged before onFinish
        // reports onTpNotFound, unless onTestResult or stop cancels the timer first.
        scanTimer = (CountDownTimer) (new CountDownTimer(20000L,
                1000L) {
            public void onTick(long millisUntilFinished) {
                dataManager.info("timer", "---->Scan Timer is running...");
            }

            public void onFinish() {
                WeakReference reference = viewRef;
                if(reference != null) {
                    SessionContracts.SessionView view = (SessionContracts.SessionView) reference.get();
                    if (view != null) {
                        view.onTpNotFound();
                    }
                }

            }
        });
        CountDownTimer timer = this.scanTimer;
        if(timer != null) {
            timer.start();
        }
    }

    @Override
    public void startTibiaCalibration(Activity activity) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        // Same as the femur start, but sends tibia as the command and falls back to
        // startTibiaScan, which has its own timer.
        if(BLEManagerService.Companion.getConnectionState() == 103) {
            Intent intent = new Intent(activity.getApplicationContext(),
                    BLEManagerService.class);
            intent.putExtra("com.lanlero.action.BLE_ACTION_KEY",
                    "com.lanlero.action.BLE_ACTION_START_STATIC_CALIBRATION");
            intent.putExtra("commandToStart", "tibia");
            activity.startService(intent);
        } else {
            startTibiaScan();
        }
    }

    /**
     * step chooses the timeout text: 1 gives err_set_femur and any other value gives
     * err_set_tibia. For example, onWarning passes 2, so a tibia step with no answer ends with the
     * tibia message after 20 s.
     */
    private final void startCalibrationTimer(int step) {
        calibrationTimer = (CountDownTimer) (new CountDownTimer(20000L,
                1000L) {
            public void onTick(long millisUntilFinished) {
                dataManager.info("timer", "---->Calibration Timer is running...");
            }

            public void onFinish() {
                String message;
                if (step == 1) {
                    WeakReference reference = viewRef;
                    if(reference != null) {
                        SessionContracts.SessionView view = (SessionContracts.SessionView) reference.get();
                        if(view != null) {
                            Activity currentActivity = activity;
                            if (currentActivity != null) {
                                message = currentActivity.getString(R.string.err_set_femur);
                            } else {
                                message = null;
                            }

                            // checkExpressionValueIsNotNull throws IllegalStateException when the
                            // activity field is null, so a timeout before bindActivity throws here
                            // instead of passing null to the view.
                            Intrinsics.checkExpressionValueIsNotNull(message, "activity?.getString(R.string.err_set_femur)");
                            view.onCalibrationError(message);
                        }
                    }
                } else {
                    WeakReference reference = viewRef;
                    if(reference != null) {
                        SessionContracts.SessionView view = (SessionContracts.SessionView) reference.get();
                        if(view != null) {
                            Activity currentActivity = activity;
                            if (currentActivity != null) {
                                message = currentActivity.getString(R.string.err_set_tibia);
                            } else {
                                message = null;
                            }

                            Intrinsics.checkExpressionValueIsNotNull(message, "activity?.getString(R.string.err_set_tibia)");
                            view.onCalibrationError(message);
                        }
                    }
                }

            }
        });
        CountDownTimer timer = calibrationTimer;
        if(timer != null) {
            timer.start();
        }
    }

    /**
     * Same flow as startScan, but the timer is kept in staticScanTimer so onTestResult can tell a
     * tibia scan from a femur scan.
     */
    private final void startTibiaScan() {
        Activity currentActivity = activity;
        if(currentActivity == null) {
            Intrinsics.throwUninitializedPropertyAccessException("activity");
        }

        Context context;
        if(currentActivity != null) {
            Context applicationContext = currentActivity.getApplicationContext();
            context = applicationContext;
        } else {
            context = null;
        }

        Intent intent = new Intent(context, BLEManagerService.class);
        intent.putExtra("com.lanlero.action.BLE_ACTION_KEY",
                "com.lanlero.action.BLE_ACTION_START_STATIC_CALIBRATION");
        intent.putExtra("com.lanlero.action.key.BT_SCAN_AND_CONNECT_KEY", "connect");
        currentActivity = activity;
        if(currentActivity == null) {
            Intrinsics.throwUninitializedPropertyAccessException("activity");
        }
        currentActivity.startService(intent);
        // Cancelling first stops an earlier tibia scan timer from also firing onTpNotFound.
        if (staticScanTimer != null) {
            staticScanTimer.cancel();
        }
        staticScanTimer = (CountDownTimer) (new CountDownTimer(20000L,
                1000L) {
            public void onTick(long millisUntilFinished) {
                dataManager.info("timer", "---->Scan Timer is running...");
            }

            public void onFinish() {
                WeakReference reference = viewRef;
                if(reference != null) {
                    SessionContracts.SessionView view = (SessionContracts.SessionView) reference.get();
                    if (view != null) {
                        view.onTpNotFound();
                    }
                }

            }
        });
        CountDownTimer timer = staticScanTimer;
        if(timer != null) {
            timer.start();
        }
    }

    /**
     * On true, the femur (step 1) set timer starts. On false, a known code is shown with
     * onStepOneError. An unknown code maps to null, so nothing is shown here and faults are requested
     * instead.
     */
    @Override
    public void onSuccess(boolean bool, String message) {
        Intrinsics.checkParameterIsNotNull(message, "message");
        if (!bool) {
            // For an unknown code, mapErrorCode has already requested faults and cancelled the
            // calibration timer, so nothing more is done here.
            String errorMessage = mapErrorCode(message);
            if(errorMessage != null) {
                WeakReference reference = viewRef;
                if(reference != null) {
                    SessionContracts.SessionView view = (SessionContracts.SessionView) reference.get();
                    if(view != null) {
                        view.onStepOneError(errorMessage);
                    }
                }
            }
        } else {
            // The femur step was accepted; arm its 20 s timeout, which onInfo or onFailed cancels
            // when an answer arrives.
            startCalibrationTimer(1);
        }

    }

    @Override
    public void onWarning(boolean bool, String message) {
        // Handled like onSuccess, except that a true flag arms the timer for step 2 (tibia);
        // failure codes still go to onStepOneError.
        Intrinsics.checkParameterIsNotNull(message, "message");
        if (!bool) {
            String errorMessage = mapErrorCode(message);
            if(errorMessage != null) {
                WeakReference reference = viewRef;
                if(reference != null) {
                    SessionContracts.SessionView view = (SessionContracts.SessionView) reference.get();
                    if(view != null) {
                        view.onStepOneError(errorMessage);
                    }
                }
            }
        } else {
            startCalibrationTimer(2);
        }

    }

    /**
     * Returns the string for a known failure code. For an unknown code it requests faults, cancels
     * and clears calibrationTimer and returns null, so callers show nothing themselves.
     */
    private final String mapErrorCode(String message) {
        Activity currentActivity;
        // match on the hash first, then confirm the code with equals
        switch (message.hashCode()) {
            // String.hashCode of a two-character code is 31 times the first char plus the second:
            // "01" gives 48*31+49 = 1537, "03" gives 1539, "05" gives 1541 and "0F" gives 48*31+70
            // = 1558.
            case 1537:
                if (message.equals("01")) {
                    currentActivity = activity;
                    // This throws when the presenter is unbound, so for a known code the null
                    // branch of the return never yields null.
                    if(currentActivity == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("activity");
                    }

                    return currentActivity != null ? currentActivity.getString(R.string.err_another_calibration_in_progress) : null;
                }
                // break drops to the fault request below, so a different string with the same hash
                // is treated as unknown.
                break;
            case 1539:
                if (message.equals("03")) {
                    currentActivity = activity;
                    if(currentActivity == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("activity");
                    }

                    return currentActivity != null ? currentActivity.getString(R.string.err_TP_containts_invalid) : null;
                }
                break;
            case 1541:
                if (message.equals("05")) {
                    currentActivity = activity;
                    if(currentActivity == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("activity");
                    }

                    return currentActivity != null ? currentActivity.getString(R.string.err_tp_busy) : null;
                }
                break;
            case 1558:
                if (message.equals("0F")) {
                    currentActivity = activity;
                    if(currentActivity == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("activity");
                    }
                    return currentActivity != null ? currentActivity.getString(R.string.err_TP) : null;
                }
        }
        this.requestFaults();
        // Cancelling here stops the step timeout from reporting a second error on top of the fault
        // reply.
        CountDownTimer timer = this.calibrationTimer;
        if(timer != null) {
            timer.cancel();
        }
        this.calibrationTimer = null;
        return null;
    }

    @Override
    public void onInfo(boolean bool, String message) {
        // A true flag means the femur set step finished, and the view moves to step two. A false
        // flag maps the code with step 1 and shows it with onCalibrationError.
        Intrinsics.checkParameterIsNotNull(message, "message");
        if(bool) {
            WeakReference reference = viewRef;
            if(reference != null) {
                SessionContracts.SessionView view = (SessionContracts.SessionView) reference.get();
                if(view != null) {
                    view.onStepTwoReached(bool);
                }
            }
        } else {
            String errorMessage = mapSetErrorCode(message, 1);
            if(errorMessage != null) {
                WeakReference errorReference = this.viewRef;
                if(errorReference != null) {
                    SessionContracts.SessionView errorView = (SessionContracts.SessionView) errorReference.get();
                    if(errorView != null) {
                        errorView.onCalibrationError(errorMessage);
                    }
                }
            }
        }
        // Runs on both branches, so the 20 s timeout no longer fires once any answer for the step
        // has arrived.
        CountDownTimer timer = this.calibrationTimer;
        if(timer != null) {
            timer.cancel();
        }
        this.calibrationTimer = null;
    }

    @Override
    public void onFailed(boolean bool, String message) {
        // A true flag completes the calibration. A false flag maps the code with step 2 and shows
        // it with onStepThreeError; the timer is then cleared as in onInfo.
        Intrinsics.checkParameterIsNotNull(message, "message");
        if(bool) {
            WeakReference reference = viewRef;
            if(reference != null) {
                SessionContracts.SessionView view = (SessionContracts.SessionView) reference.get();
                if(view != null) {
                    view.onCalibrationComplete(bool);
                }
            }
        } else {
            String errorMessage = mapSetErrorCode(message, 2);
            if(errorMessage != null) {
                WeakReference errorReference = this.viewRef;
                if(errorReference != null) {
                    SessionContracts.SessionView errorView = (SessionContracts.SessionView) errorReference.get();
                    if(errorView != null) {
                        errorView.onStepThreeError(errorMessage);
                    }
                }
            }
        }
        CountDownTimer timer = this.calibrationTimer;
        if(timer != null) {
            timer.cancel();
        }
        this.calibrationTimer = null;
    }

    /**
     * Like mapErrorCode, but for set results: code 01 depends on step (1 means femur, any other
     * value tibia), 07 is added and 0F is not matched. An unknown code requests faults but leaves
     * the timer to the callers, which clear it.
     */
    private final String mapSetErrorCode(String message, int step) {
        Activity currentActivity;
        switch (message.hashCode()) {
            case 1537:
                if (message.equals("01")) {
                    if (step == 1) {
                        currentActivity = activity;
                        if(currentActivity == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("activity");
                        }

                        return currentActivity != null ? currentActivity.getString(R.string.err_set_femur) : null;
                    } else {
                        currentActivity = activity;
                        if(currentActivity == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("activity");
                        }

                        return currentActivity != null ? currentActivity.getString(R.string.err_set_tibia) : null;
                    }
                }
                break;
            case 1539:
                if (message.equals("03")) {
                    currentActivity = activity;
                    if(currentActivity == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("activity");
                    }

                    return currentActivity != null ? currentActivity.getString(R.string.err_TP_containts_invalid) : null;
                }
                break;
            case 1541:
                if (message.equals("05")) {
                    currentActivity = activity;
                    if(currentActivity == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("activity");
                    }

                    return currentActivity != null ? currentActivity.getString(R.string.err_tp_busy) : null;
                }
                break;
            // "07" hashes to 48*31+55 = 1543.
            case 1543:
                if (message.equals("07")) {
                    currentActivity = activity;
                    if(currentActivity == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("activity");
                    }

                    return currentActivity != null ? currentActivity.getString(R.string.err_tp_life_expired) : null;
                }
        }
        this.requestFaults();
        return null;
    }

    /**
     * Asks the service for the fault list. The fault receiver registered in bindActivity has this
     * presenter as its FaultListener, and onFault shows the formatted fault with onStepOneError.
     */
    private final void requestFaults() {
        Activity currentActivity = activity;
        if(currentActivity == null) {
            Intrinsics.throwUninitializedPropertyAccessException("activity");
        }

        Context context;
        if(currentActivity != null) {
            Context applicationContext = currentActivity.getApplicationContext();
            context = applicationContext;
        } else {
            context = null;
        }

        Intent intent = new Intent(context, BLEManagerService.class);
        // Only the action key is sent; the reply comes back through faultResultReceiver, and after
        // stop the view reference is gone, so onFault drops a late reply.
        intent.putExtra("com.lanlero.action.BLE_ACTION_KEY", "com.lanlero.action.BLE_ACTION_GET_FAULTS");
        currentActivity = activity;
        if(currentActivity == null) {
            Intrinsics.throwUninitializedPropertyAccessException("activity");

        }
        currentActivity.startService(intent);
    }

    @Override
    public void onTestStarted() {
        // Reports whether the connection state is 103 at the moment of the call; the state is not
        // watched after that.
        boolean ready = BLEManagerService.Companion.getConnectionState() == 103;
        WeakReference reference = viewRef;
        if(reference != null) {
            SessionContracts.SessionView view = (SessionContracts.SessionView) reference.get();
            if(view != null) {
                view.onTpConnectionChecked(ready);
            }
        }
    }

    @Override
    public void onFault(FaultInformation faultInformation) {
        Intrinsics.checkParameterIsNotNull(faultInformation, "faultInformation");
        WeakReference reference = viewRef;
        if(reference != null) {
            SessionContracts.SessionView view = (SessionContracts.SessionView) reference.get();
            if(view != null) {
                String faultMessage = faultInformation.getFaultMessage();
                // Throws IllegalStateException if the fault carries no message; every fault,
                // whatever the step, is shown through onStepOneError.
                Intrinsics.checkExpressionValueIsNotNull(faultMessage, "faultInformation.getFaultMessage()");
                view.onStepOneError(faultMessage);
            }
        }

    }

    /**
     * These connection, battery and signal callbacks are accepted and do nothing in this
     * presenter.
     */
    @Override
    public void onReset() {
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void onBatteryLevel(int value) {
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onRssiChanged(int rssi) {
    }

    @Override
    public void onScanStarted() {
    }

    @Override
    public void onSignalUpdate(int rssi) {
    }

    @Override
    public void onPause() {
        // Tells the view the connection dropped and cancels only the calibration timer; the scan
        // timers keep running and can still report onTpNotFound.
        WeakReference reference = viewRef;
        if(reference != null) {
            SessionContracts.SessionView view = (SessionContracts.SessionView) reference.get();
            if(view != null) {
                view.onBleConnectionDropped();
            }
        }

        CountDownTimer timer = calibrationTimer;
        if(timer != null) {
            timer.cancel();
        }

        calibrationTimer = null;
    }

    @Override
    public void stop() {
        // Receivers and timers are reached through their fields, so each is detached or cancelled
        // before the fields and the view reference are nulled at the end; the activity field is
        // kept.
        BLEMainResultReceiver mainReceiver;
        if((mainReceiver = mainResultReceiver) != null) {
            mainReceiver.clearListener();
        }
        StaticCalibrationReceiver calibrationReceiver;
        if((calibrationReceiver = staticCalibrationReceiver) != null) {
            calibrationReceiver.clearListener();
        }

        GetFaultResultReceiver faultReceiver;
        if((faultReceiver = faultResultReceiver) != null) {
            faultReceiver.clear();
        }

        CountDownTimer timer = scanTimer;
        if(timer != null) {
            timer.cancel();
            scanTimer = null;
        }
        timer = staticScanTimer;
        if(timer != null) {
            timer.cancel();
            staticScanTimer = null;
        }
        timer = calibrationTimer;
        if(timer != null) {
            timer.cancel();
            calibrationTimer = null;
        }
        mainResultReceiver = (BLEMainResultReceiver) null;
        staticCalibrationReceiver = (StaticCalibrationReceiver) null;
        faultResultReceiver = (GetFaultResultReceiver) null;
        // With viewRef null, every later callback skips the view.
        viewRef = (WeakReference) null;
    }

    @Override
    public void onTestResult(boolean result) {
        // A pending scan timer shows which scan was started: the femur timer leads to
        // startFemurCalibration and the tibia timer to startTibiaCalibration. Cancelling stops
        // onTpNotFound, and the field is nulled before the restart so that a new timer set by a
        // repeated scan is kept.
        CountDownTimer scanTimer = this.scanTimer;
        if(scanTimer != null) {
            scanTimer.cancel();
            Activity currentActivity = activity;
            if(currentActivity == null) {
                Intrinsics.throwUninitializedPropertyAccessException("activity");
            }
            this.scanTimer = null;
            startFemurCalibration(currentActivity);
        }
        // Checked separately, so if both scans were pending, both calibrations are restarted.
        scanTimer = staticScanTimer;
        if(scanTimer != null) {
            scanTimer.cancel();
            Activity currentActivity = activity;
            if(currentActivity == null) {
                Intrinsics.throwUninitializedPropertyAccessException("activity");
            }
            this.staticScanTimer = null;
            startTibiaCalibration(currentActivity);
        }
    }

}
