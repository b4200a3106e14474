package com.lanlero.hp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;

import com.lanlero.bleservice.BLEManagerService;
import com.lanlero.bleservice.blewrapper.exercises.ExerciseReceiver;
import com.lanlero.bleservice.blewrapper.getfault.FaultInformation;
import com.lanlero.bleservice.blewrapper.getfault.GetFaultResultReceiver;
import com.lanlero.bleservice.blewrapper.mainreceiver.BLEMainResultReceiver;
import com.lanlero.bleservice.blewrapper.staticcalibration.StaticCalibrationReceiver;
import com.lanlero.core.ConsensusApplication;
import com.lanlero.models.qosalerts.QosSensorsModel;
import com.lanlero.models.romdata.ROMDataModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.List;

import app.ble.scan.BleUtils;
import app.ble.scan.DeviceStateListener;
import app.ble.scan.FaultListener;
import app.ble.scan.ResultListener;
import app.ble.scan.RomDataListener;
import app.ble.scan.UserSession;
import patch.TracPatchStandIn;

/** BLEManagerService with the patch stand-in: the link, a command round trip and where each frame goes. */
@RunWith(RobolectricTestRunner.class)
public class BleServiceTest {
    /**
     * Package-private so that other tests in the package, such as the QoS alerts test, set up the
     * same patch pair through patchesInRange.
     */
    static final String FEMUR = "TPF_0A1B2C3D4E5F";
    static final String TIBIA = "TPT_0A1B2C3D4E60";
    /**
     * Prefix for every extra key and action value; send() builds all names from it.
     */
    private static final String KEY = "com.lanlero.action.";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Given to the main, ROM and fault receivers, so one list holds their events in the order they
     * arrived.
     */
    private final Events events = new Events();
    private UserSession session;
    private TracPatchStandIn patch;

    /** Stores the patch pair for the patient and puts the stand-in in range under those names. */
    static TracPatchStandIn patchesInRange(UserSession session) {
        session.setTrackpatchOne(FEMUR);
        session.setTrackpatchTwo(TIBIA);
        // Alert state lives in a process-wide singleton. It is cleared here so that alerts from an
        // earlier test do not show up before the first new frame.
        QosSensorsModel.Companion.getInstance().resetAlerts();
        return TracPatchStandIn.attach();
    }

    /** Every callback a screen can get from the service's receivers, as text. */
    static final class Events implements DeviceStateListener, RomDataListener, ResultListener, FaultListener {
        /**
         * Labels name the effect the tests look for rather than the callback. For example,
         * onTestStarted records "link lost" and onBatteryLevel records "femur battery 80".
         * Assertions match these labels only.
         */
        final List<String> seen = new ArrayList<>();
        public void onConnected() { seen.add("bluetooth on"); }
        public void onDisconnected() { seen.add("bluetooth off"); }
        public void onPause() { seen.add("paused"); }
        public void onScanStarted() { seen.add("ready"); }
        public void onTestStarted() { seen.add("link lost"); }
        public void onTestResult(boolean passed) { seen.add("pending command"); }
        public void onRssiChanged(int rssi) { seen.add("rssi " + rssi); }
        public void onBatteryLevel(int percent) { seen.add("femur battery " + percent); }
        public void onSignalUpdate(int percent) { seen.add("tibia battery " + percent); }
        public void onEnabled(boolean enabled) { seen.add("tibia lost " + enabled); }
        public void onDeviceError(String patch, String reason) { seen.add(patch + ": " + reason); }
        public void onRomDataLoaded(ROMDataModel rom) { seen.add("angle " + rom.getRomAngle()); }
        public void onDataError(String patch, String reason) { seen.add("rom " + patch + ": " + reason); }
        public void onValidated(boolean ok, String status) { seen.add("rom started " + ok + " " + status); }
        public void onSaved(boolean ok, String status) { seen.add("rom stopped " + ok + " " + status); }
        /**
         * All four calibration callbacks record the same "static " prefix, so only the status text
         * tells their events apart.
         */
        public void onSuccess(boolean ok, String status) { seen.add("static " + status); }
        public void onWarning(boolean ok, String status) { seen.add("static " + status); }
        public void onInfo(boolean ok, String status) { seen.add("static " + status); }
        public void onFailed(boolean ok, String status) { seen.add("static " + status); }
        public void onFault(FaultInformation fault) { seen.add("fault " + fault.getFaultMessage()); }
    }

    @Before
    public void setUp() {
        session = ConsensusApplication.getInstance().getUserSecurePreferences();
        patch = patchesInRange(session);
    }

    /** Starts the service as the screens do: an action (or none) and the screen's receivers. */
    private void send(String action, Object... keysAndReceivers) {
        Intent intent = new Intent(app, BLEManagerService.class);
        // A null action starts the service with receivers only. An action beginning with "key." is
        // only prefixed, so "key.BT_GET_DEVICES_BATTERY_STATUS" becomes
        // "com.lanlero.action.key.BT_GET_DEVICES_BATTERY_STATUS". Any other action also gets
        // "BLE_ACTION_", so "START_ROM" becomes "com.lanlero.action.BLE_ACTION_START_ROM".
        if (action != null) {
            intent.putExtra(KEY + "BLE_ACTION_KEY", action.startsWith("key.") ? KEY + action : KEY + "BLE_ACTION_" + action);
        }
        // Arguments alternate key and receiver. An odd count reads past the end of the array and
        // throws, and a receiver that is not Parcelable fails the cast.
        for (int i = 0; i < keysAndReceivers.length; i += 2) {
            intent.putExtra(KEY + keysAndReceivers[i], (Parcelable) keysAndReceivers[i + 1]);
        }
        app.startService(intent);
        patch.runFor(1000);
    }

    private void connectWithMainReceiver() {
        send(null, "MAIN_RESULT_RECEIVER_KEY", new BLEMainResultReceiver(new Handler(Looper.getMainLooper()), events));
        assertTrue(patch.isConnected());
        assertEquals(103, BLEManagerService.Companion.getConnectionState());
    }

    /** The events in order, repeats and RSSI refreshes left out. */
    private List<String> withoutRssi() {
        // distinct() keeps the first occurrence of each label in order, so [ready, rssi -60,
        // ready, link lost] becomes [ready, link lost].
        return events.seen.stream().filter(e -> !e.startsWith("rssi")).distinct().collect(java.util.stream.Collectors.toList());
    }

    @Test
    public void connectsToTheStoredFemurAndAnswersACommand() {
        connectWithMainReceiver();
        assertEquals("1.0.0", session.getTpFirmwareVersion());
        assertTrue(events.seen.toString(), events.seen.contains("ready"));
        assertTrue(events.seen.contains("rssi -60"));

        // Cleared so the battery check sees only the events caused by this command.
        events.seen.clear();
        patch.batteries(80, 65);
        send("key.BT_GET_DEVICES_BATTERY_STATUS");
        assertEquals("[1701, 1700]", patch.commands().toString());
        assertTrue(events.seen.toString(), events.seen.containsAll(List.of("femur battery 80", "tibia battery 65", "rssi -60")));
    }

    @Test
    public void dataFramesReachTheReceiverTheirScreenRegistered() {
        Handler main = new Handler(Looper.getMainLooper());
        Events calibration = new Events();
        send(null, "ROM_RECEIVER_KEY", new ExerciseReceiver(main, events),
                "STATIC_CALIBRATION_RECEIVER_KEY", new StaticCalibrationReceiver(main, calibration),
                "GET_FAULTS_RECEIVER_KEY", new GetFaultResultReceiver(main, events));
        patch.romRange(0, 20, 10);
        send("START_ROM");
        send("STOP_ROM");
        assertEquals("rom started true 00", events.seen.get(0));
        assertEquals(List.of("angle 0", "angle 10", "angle 20", "angle 10"), events.seen.subList(1, 5));
        assertEquals("rom stopped true 00", events.seen.get(events.seen.size() - 1));
        // The calibration receiver was registered in the same intent but gets none of the ROM
        // traffic.
        assertTrue(calibration.seen.isEmpty());
        // Bytes 9 and 13 of a ROM frame are the femur and tibia orientations.
        ROMDataModel frame = BleUtils.INSTANCE.parseRomData("2A00002842030303030103030302");
        assertEquals(1, frame.getWOrientation());
        assertEquals(2, frame.getBOrientation());

        events.seen.clear();
        patch.replyWith("15", "05");
        send("START_ROM");
        send("GET_FAULTS");
        patch.sendData("3F00000000");
        patch.runFor(500);
        // The whole list is compared, so no angle or other event may arrive after the failed
        // start.
        assertEquals(List.of("rom started false 05", "fault Invalid argument. Please contact tech support."), events.seen);
    }

    @Test
    public void alertFramesNotifyAndReachTheMainAndRomReceivers() {
        connectWithMainReceiver();
        // This second intent adds the ROM receiver while the main receiver from the first intent
        // stays in use, as the expected list holds events from both.
        send(null, "ROM_RECEIVER_KEY", new ExerciseReceiver(new Handler(Looper.getMainLooper()), events));
        events.seen.clear();
        NotificationManager notifications = (NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        String detached = app.getString(R.string.detached_from_adp);
        String fallen = app.getString(R.string.fallen_string);

        // A detachment frame for the White patch clears its attached flag and posts the detached
        // notification under id 1001. The next frames restore the flag and post the fallen
        // notification under 1003.
        patch.sendAttachment("00", true);
        patch.runFor(200);
        assertFalse(QosSensorsModel.Companion.getInstance().getAdpWhiteAttached());
        assertEquals(app.getString(R.string.tp_detached_message, "White"),
                shadowOf(shadowOf(notifications).getNotification(1001)).getContentText());
        patch.sendAttachment("00", false);
        patch.sendFallen("01");
        patch.runFor(200);
        assertTrue(QosSensorsModel.Companion.getInstance().getAdpWhiteAttached());
        assertEquals(app.getString(R.string.tp_device_fallen_message, "White"),
                shadowOf(shadowOf(notifications).getNotification(1003)).getContentText());
        patch.sendTibiaDisconnect();
        patch.sendData("33010000000000000001");
        patch.runFor(200);
        // The detached alert reaches both receivers, with the ROM receiver first. The fallen alert
        // is expected on the ROM receiver only, and the tibia frame ends the list as "tibia lost
        // true".
        assertEquals(List.of("rom White: " + detached, "White: " + detached, "rom White: " + fallen, "tibia lost true"), withoutRssi());
    }

    @Test
    public void aLostLinkIsReportedAndTheServiceConnectsAgain() {
        connectWithMainReceiver();
        events.seen.clear();
        patch.disconnect();
        patch.runFor(100);
        // Read after 100 ms, before the reconnection that the following 1500 ms allow.
        assertEquals(102, BLEManagerService.Companion.getConnectionState());
        patch.runFor(1500);
        assertTrue(patch.isConnected());
        assertEquals(List.of("link lost", "ready"), withoutRssi());

        events.seen.clear();
        // The state broadcast is sent by hand alongside each adapter change. The off broadcast
        // leads to the link being dropped, and the on broadcast to a new connection.
        ShadowBluetoothAdapter adapter = Shadow.extract(BluetoothAdapter.getDefaultAdapter());
        adapter.setEnabled(false);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        patch.runFor(1500);
        assertFalse(patch.isConnected());
        adapter.setEnabled(true);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        patch.runFor(1500);
        assertTrue(patch.isConnected());
        // Turning Bluetooth off reports the off state and then the lost link. Turning it on
        // reports the on state and then ready once connected.
        assertEquals(List.of("bluetooth off", "link lost", "bluetooth on", "ready"), withoutRssi());
    }

    @Test
    public void aPatchOutOfRangeIsScannedForInWindowsOf60To10SecondsThenNoMore() {
        patch.switchOff();
        send(null);
        ShadowBluetoothLeScanner scanner = Shadow.extract(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        patch.runFor(380_000);
        assertFalse(scanner.getActiveScans().isEmpty());
        patch.runFor(10_000);
        assertTrue(scanner.getActiveScans().isEmpty());
    }
}
