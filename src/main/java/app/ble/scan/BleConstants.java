package app.ble.scan;

import java.util.UUID;

/**
 * Constants shared by BLEManagerService and the result receivers in bleservice.blewrapper: the
 * result codes the service sends, the values it puts under the action keys, the GATT UUIDs of
 * the patch and the notification channel. The service calls the static forms; the receivers
 * reach the same numbers through INSTANCE / instance.
 */
public final class BleConstants {

    private BleConstants() {
    }

    /**
     * One number per event. 100-103 are the adapter and link states the service already sends as
     * raw codes (btState 100/101, connectionState 102/103); the rest only have to differ from them
     * and from each other.
     */
    public static final class StatusCodes {
        public static final StatusCodes INSTANCE = new StatusCodes();
        public static final StatusCodes instance = INSTANCE;

        /* Values put under the action keys of a result bundle. */
        private static final int SUCCESS = 1;
        private static final int FAILURE = 2;

        /* Main receiver (BLEMainResultReceiver). */
        private static final int BLUETOOTH_OFF = 100;
        private static final int BLUETOOTH_ON = 101;
        private static final int FEMUR_BATTERY = 104;
        private static final int RSSI_READ = 105;
        private static final int TIBIA_BATTERY = 106;
        private static final int TEST_PAUSED = 107;
        private static final int RESET = 108;
        private static final int PENDING_COMMAND_READY = 109;
        private static final int TEST_RESUMED = 110;
        private static final int DEVICE_ALERT = 111;
        private static final int TIBIA_DISCONNECTING = 112;
        private static final int TIBIA_DISCONNECTED = 113;
        private static final int STATUS_RECEIVED = 114;
        private static final int UPLOAD_ERROR = 115;

        /* Dynamic calibration receiver (the tibia info also goes to the main receiver). */
        private static final int TIBIA_INFO = 116;
        private static final int DYNAMIC_CALIBRATION_START = 120;
        private static final int DYNAMIC_CALIBRATION_PROGRESS = 121;
        private static final int DYNAMIC_CALIBRATION_STAGE_ONE = 122;
        private static final int DYNAMIC_CALIBRATION_STAGE_TWO = 123;
        private static final int DYNAMIC_CALIBRATION_STOP = 124;

        /* Static calibration receiver. */
        private static final int FEMUR_STATIC_CALIBRATION_START = 130;
        private static final int TIBIA_STATIC_CALIBRATION_START = 131;
        private static final int FEMUR_STATIC_CALIBRATION_COMPLETE = 132;
        private static final int TIBIA_STATIC_CALIBRATION_COMPLETE = 133;

        /* ROM receiver (ExerciseReceiver); device alerts use DEVICE_ALERT. */
        private static final int ROM_START = 140;
        private static final int ROM_STOP = 141;
        private static final int ROM_DATA = 142;

        /* Configure screen receiver. */
        private static final int ACTIVATE_DEVICES = 150;

        /* Data upload and reset receivers. */
        private static final int SET_DATE_TIME = 160;
        private static final int START_DATA_UPLOAD = 161;
        private static final int DATA_UPLOAD_COMPLETE = 162;
        private static final int DATA_UPLOAD_ACK = 163;
        private static final int RESET_TRAC_PATCH = 164;

        /* QoS receiver. */
        private static final int QOS_ALERT = 170;

        private StatusCodes() {
        }

        // ---- names used by BLEManagerService ----

        public static int success() {
            return SUCCESS;
        }

        public static int failure() {
            return FAILURE;
        }

        public static int bluetoothOff() {
            return BLUETOOTH_OFF;
        }

        public static int bluetoothOn() {
            return BLUETOOTH_ON;
        }

        public static int pendingCommandReady() {
            return PENDING_COMMAND_READY;
        }

        public static int femurBattery() {
            return FEMUR_BATTERY;
        }

        public static int tibiaBattery() {
            return TIBIA_BATTERY;
        }

        public static int rssiRead() {
            return RSSI_READ;
        }

        public static int statusReceived() {
            return STATUS_RECEIVED;
        }

        public static int uploadError() {
            return UPLOAD_ERROR;
        }

        public static int deviceAlert() {
            return DEVICE_ALERT;
        }

        public static int tibiaDisconnecting() {
            return TIBIA_DISCONNECTING;
        }

        public static int tibiaDisconnected() {
            return TIBIA_DISCONNECTED;
        }

        public static int tibiaInfo() {
            return TIBIA_INFO;
        }

        public static int dynamicCalibrationStart() {
            return DYNAMIC_CALIBRATION_START;
        }

        public static int dynamicCalibrationProgress() {
            return DYNAMIC_CALIBRATION_PROGRESS;
        }

        public static int dynamicCalibrationStageOne() {
            return DYNAMIC_CALIBRATION_STAGE_ONE;
        }

        public static int dynamicCalibrationStageTwo() {
            return DYNAMIC_CALIBRATION_STAGE_TWO;
        }

        public static int dynamicCalibrationStop() {
            return DYNAMIC_CALIBRATION_STOP;
        }

        public static int femurStaticCalibrationStart() {
            return FEMUR_STATIC_CALIBRATION_START;
        }

        public static int tibiaStaticCalibrationStart() {
            return TIBIA_STATIC_CALIBRATION_START;
        }

        public static int femurStaticCalibrationComplete() {
            return FEMUR_STATIC_CALIBRATION_COMPLETE;
        }

        public static int tibiaStaticCalibrationComplete() {
            return TIBIA_STATIC_CALIBRATION_COMPLETE;
        }

        public static int romStart() {
            return ROM_START;
        }

        public static int romStop() {
            return ROM_STOP;
        }

        public static int romData() {
            return ROM_DATA;
        }

        public static int activateDevices() {
            return ACTIVATE_DEVICES;
        }

        public static int setDateTime() {
            return SET_DATE_TIME;
        }

        public static int dataUploadComplete() {
            return DATA_UPLOAD_COMPLETE;
        }

        public static int dataUploadAck() {
            return DATA_UPLOAD_ACK;
        }

        public static int qosAlert() {
            return QOS_ALERT;
        }

        // ---- names used by BLEMainResultReceiver, StaticCalibrationReceiver, ResetTPReceiver ----

        /** Bluetooth switched off: onDisconnected(). */
        public int getBT_DISCONNECTED() {
            return BLUETOOTH_OFF;
        }

        /** Bluetooth switched on: onConnected(). */
        public int getBT_CONNECTED() {
            return BLUETOOTH_ON;
        }

        public int getBT_BATTERY_VALUE_READ() {
            return FEMUR_BATTERY;
        }

        public int getON_RSSI_CHANGED() {
            return RSSI_READ;
        }

        public int getON_SIGNAL_UPDATE() {
            return TIBIA_BATTERY;
        }

        public int getON_TEST_PAUSED() {
            return TEST_PAUSED;
        }

        public int getON_RESET() {
            return RESET;
        }

        /** The command queued with the scan-and-connect key can now be sent: onTestResult(). */
        public int getON_TEST_STOPPED() {
            return PENDING_COMMAND_READY;
        }

        public int getON_TEST_RESUMED() {
            return TEST_RESUMED;
        }

        /** Detach / fallen alert with TPType and reason: onDeviceError(). */
        public int getON_TPTYPE_CHECK() {
            return DEVICE_ALERT;
        }

        /** First 370100 (tibia link lost, "01"): onEnabled(true). */
        public int getON_TIBIA_AVALUE() {
            return TIBIA_DISCONNECTING;
        }

        /** Tibia still gone 20 s later: onVisible(). */
        public int getON_TIBIA_BVALUE() {
            return TIBIA_DISCONNECTED;
        }

        /** Femur static calibration start reply: onSuccess(). */
        public int getON_CALIBRATE_TROPHY_D() {
            return FEMUR_STATIC_CALIBRATION_START;
        }

        /** Tibia static calibration start reply: onWarning(). */
        public int getON_CALIBRATE_TROPHY_C() {
            return TIBIA_STATIC_CALIBRATION_START;
        }

        /** Femur static calibration complete (30..): onInfo(). */
        public int getON_CALIBRATE_TROPHY_B() {
            return FEMUR_STATIC_CALIBRATION_COMPLETE;
        }

        /** Tibia static calibration complete (31..): onFailed(). */
        public int getON_CALIBRATE_TROPHY_A() {
            return TIBIA_STATIC_CALIBRATION_COMPLETE;
        }

        public int getON_RESET_TPATCH() {
            return RESET_TRAC_PATCH;
        }

        // ---- names used by the other receivers ----

        public int successCode() {
            return SUCCESS;
        }

        public int failureCode() {
            return FAILURE;
        }

        public int activationResultCode() {
            return ACTIVATE_DEVICES;
        }

        public int startRomCode() {
            return ROM_START;
        }

        public int stopRomCode() {
            return ROM_STOP;
        }

        public int romDataCode() {
            return ROM_DATA;
        }

        public int tpMessageCode() {
            return DEVICE_ALERT;
        }

        public int getTibiaInfoCode() {
            return TIBIA_INFO;
        }

        public int startCalibrationCode() {
            return DYNAMIC_CALIBRATION_START;
        }

        public int progressCode() {
            return DYNAMIC_CALIBRATION_PROGRESS;
        }

        public int femurCalibrationCode() {
            return DYNAMIC_CALIBRATION_STAGE_ONE;
        }

        public int tibiaCalibrationCode() {
            return DYNAMIC_CALIBRATION_STAGE_TWO;
        }

        public int stopCalibrationCode() {
            return DYNAMIC_CALIBRATION_STOP;
        }

        public int setDateTimeCode() {
            return SET_DATE_TIME;
        }

        public int startDataUploadCode() {
            return START_DATA_UPLOAD;
        }

        public int dataUploadCompleteCode() {
            return DATA_UPLOAD_COMPLETE;
        }
    }

    /**
     * GATT UUIDs of the patch. Commands are written to the data characteristic, which also
     * notifies the replies; unsolicited alerts come on the alert characteristic.
     */
    public static final class UuidConstants {

        private UuidConstants() {
        }

        public static UUID patchService() {
            return BleOperations.toUuid(0xFFF0);
        }

        public static UUID dataCharacteristic() {
            return BleOperations.toUuid(0xFFF1);
        }

        public static UUID alertCharacteristic() {
            return BleOperations.toUuid(0xFFF2);
        }

        /** Standard Device Information service holding the firmware revision (0x2A26). */
        public static UUID deviceInformationService() {
            return BleOperations.toUuid(0x180A);
        }

        /** Standard Client Characteristic Configuration descriptor. */
        public static UUID clientConfigDescriptor() {
            return BleOperations.toUuid(0x2902);
        }
    }

    /**
     * Notification channel used for the patch alerts.
     */
    public static final class NotifConstants {
        public static final NotifConstants instance = new NotifConstants();

        private NotifConstants() {
        }

        public String getChannelId() {
            return AppConstants.NotifConstants.channelId;
        }
    }
}
