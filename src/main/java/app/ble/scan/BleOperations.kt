package app.ble.scan

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import java.io.ByteArrayOutputStream
import java.util.UUID

/**
 * GATT steps BLEManagerService takes on the patch link. Each returns whether the operation was
 * started; the outcome arrives in the service's BluetoothGattCallback. Every call returns false
 * while the patch service or the characteristic has not been discovered.
 */
object BleOperations {

    /** A 16-bit id on the Bluetooth base UUID: 0x2A26 gives 00002a26-0000-1000-8000-00805f9b34fb. */
    @JvmStatic
    fun toUuid(shortId: Int): UUID {
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", shortId))
    }

    @JvmStatic
    fun enableDataNotifications(gatt: BluetoothGatt): Boolean {
        return enableNotifications(gatt, BleConstants.UuidConstants.dataCharacteristic())
    }

    @JvmStatic
    fun enableAlertNotifications(gatt: BluetoothGatt): Boolean {
        return enableNotifications(gatt, BleConstants.UuidConstants.alertCharacteristic())
    }

    /** Reads the firmware revision string (0x2A26) of the Device Information service. */
    @JvmStatic
    fun readCharacteristic(gatt: BluetoothGatt): Boolean {
        val characteristic = gatt.getService(BleConstants.UuidConstants.deviceInformationService())
            ?.getCharacteristic(toUuid(0x2A26)) ?: return false
        return gatt.readCharacteristic(characteristic)
    }

    /** Writes one command to the data characteristic; a null command writes nothing. */
    @JvmStatic
    fun writeTpData(gatt: BluetoothGatt, data: ByteArray?): Boolean {
        if (data == null) return false
        val characteristic = gatt.getService(BleConstants.UuidConstants.patchService())
            ?.getCharacteristic(BleConstants.UuidConstants.dataCharacteristic()) ?: return false
        characteristic.value = data
        return gatt.writeCharacteristic(characteristic)
    }

    /** Set date/time: opcode 0x11 and the phone's time in seconds since 1970, little-endian. */
    @JvmStatic
    fun writeCurrentTime(gatt: BluetoothGatt): Boolean {
        val seconds = System.currentTimeMillis() / 1000
        val out = ByteArrayOutputStream()
        out.write(0x11)
        for (i in 0 until 4) {
            out.write(((seconds shr (8 * i)) and 0xFF).toInt())
        }
        return writeTpData(gatt, out.toByteArray())
    }

    /**
     * One phone accelerometer sample during static calibration: the calibration tag ("09" femur,
     * "0A" tibia) followed by each axis in g as a little-endian float.
     */
    @JvmStatic
    fun writeAngles(gatt: BluetoothGatt, values: ArrayList<Float>, code: String): Boolean {
        val out = ByteArrayOutputStream()
        out.write(NotificationHelper.hexToBytes(code).toByteArray())
        for (value in values) {
            out.write(NotificationHelper.floatToLittleEndianBytes(value))
        }
        return writeTpData(gatt, out.toByteArray())
    }

    /**
     * Reset Trac Patch sequence: opcode 0x12. The service also sends it after a data-upload end
     * (a 200C or 3701 data frame ending 00), so it must not be an opcode whose reply starts that
     * chain again.
     */
    @JvmStatic
    fun startTpSequence(gatt: BluetoothGatt): Boolean {
        return writeTpData(gatt, NotificationHelper.hexToBytes("12").toByteArray())
    }

    private fun enableNotifications(gatt: BluetoothGatt, uuid: UUID): Boolean {
        val characteristic: BluetoothGattCharacteristic = gatt.getService(
            BleConstants.UuidConstants.patchService()
        )?.getCharacteristic(uuid) ?: return false
        gatt.setCharacteristicNotification(characteristic, true)
        val descriptor: BluetoothGattDescriptor = characteristic.getDescriptor(
            BleConstants.UuidConstants.clientConfigDescriptor()
        ) ?: return false
        descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
        return gatt.writeDescriptor(descriptor)
    }
}
