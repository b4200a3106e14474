/*
 * Connects a QoS alerts screen to the BLE manager service. onEnter saves the Activity and sends
 * three receivers to the service in one intent. Their callbacks arrive through the listener
 * interfaces this class implements: a refresh event makes the view reload its alerts, and a pause
 * event clears them. The alert text comes from the QosSensorsModel singleton. stop() detaches the
 * receivers and drops the view.
 */
package app.ble.scan;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.lanlero.bleservice.BLEManagerService;
import com.lanlero.bleservice.blewrapper.getfault.FaultInformation;
import com.lanlero.bleservice.blewrapper.getfault.GetFaultResultReceiver;
import com.lanlero.bleservice.blewrapper.mainreceiver.BLEMainResultReceiver;
import com.lanlero.bleservice.blewrapper.qosalertswrapper.QosAlertsReceiver;
import com.lanlero.models.qosalerts.QosSensorsModel;

import org.jetbrains.annotations.NotNull;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class QosAlertsPresenterImpl implements FaultListener,
        DeviceStateListener, StatusNotifier, QosAlertsContracts.QosAlertsPresenter {

    /**
     * Weak, so the presenter does not keep the view alive; stop() sets it to null.
     */
    private WeakReference<QosAlertsContracts.QosAlertsView> viewRef;

    private QosAlertsReceiver qosAlertsReceiver;
    private BLEMainResultReceiver mainResultReceiver;
    private GetFaultResultReceiver faultReceiver;

    private boolean alertsEnabled;
    private Activity activity;

    private final String tag = QosAlertsPresenterImpl.class.getSimpleName();
    private final Logger logger = Logger.Companion.getOrCreate();

    public QosAlertsPresenterImpl(@NotNull QosAlertsContracts.QosAlertsView viewCallback) {
        viewRef = new WeakReference<>(viewCallback);
        alertsEnabled = true;
    }

    @Override
    @NotNull
    public ArrayList<String> getSensorAlertMessages() {
        // Reads the view's app context through the weak reference without a null check, so it
        // needs a live view and has to be called before stop().
        return QosSensorsModel.Companion.getInstance()
                .getSensorAlertMessage(viewRef.get().getAppContext());
    }

    @Override
    public void onEnter(@NotNull Activity activity) {
        this.activity = activity;
        // Each Handler is built on the calling thread, so receiver callbacks come back on that
        // thread's looper.
        mainResultReceiver = new BLEMainResultReceiver(new Handler(), this);
        faultReceiver = new GetFaultResultReceiver(new Handler(), this);
        qosAlertsReceiver = new QosAlertsReceiver(new Handler(), this);

        Intent bleService = new Intent(activity.getApplicationContext(),
                BLEManagerService.class);
        bleService.putExtra("com.lanlero.action.MAIN_RESULT_RECEIVER_KEY",
                mainResultReceiver);
        bleService.putExtra("com.lanlero.action.GET_FAULTS_RECEIVER_KEY",
                faultReceiver);
        bleService.putExtra("com.lanlero.action.QOS_ALERT_KEY",
                qosAlertsReceiver);
        activity.startService(bleService);
    }

    @Override
    public void onDisconnected() {
        alertsEnabled = false;
    }

    @Override
    public void onScanStarted() {
        alertsEnabled = true;
    }

    @Override
    public void onTestStarted() {
        alertsEnabled = false;
    }


    @Override
    public void onRefresh() {
        if (viewRef != null) {
            QosAlertsContracts.QosAlertsView view = viewRef.get();
            if (view != null) view.refreshAlerts();
        }
    }

    @Override
    public void onPause() {

        if (viewRef != null) {
            QosAlertsContracts.QosAlertsView view = viewRef.get();
            if (view != null) view.clearAlerts();
        }
    }

    @Override
    public void stop() {
        // Receivers are detached before the view is dropped.
        unregisterReceivers();

        viewRef = null;
    }
    private void unregisterReceivers() {
        if (mainResultReceiver != null) {
            mainResultReceiver.clearListener();
        }
        if (faultReceiver != null) {
            faultReceiver.clear();
        }
        if (qosAlertsReceiver != null) {
            qosAlertsReceiver.clearListener();
        }
    }

    /**
     * The callbacks from here to the end of the class are empty, so fault, RSSI, battery, signal,
     * test and reset events have no effect on this screen.
     */
    @Override
    public void onFault(@NotNull FaultInformation faultInformation) {
    }

    @Override
    public void onRssiChanged(int code) {
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onBatteryLevel(int code) {
    }

    @Override
    public void onSignalUpdate(int code) {
    }

    @Override
    public void onTestResult(boolean isComplete) {
    }

    @Override
    public void onReset() {
    }
}
