package app.ble.scan

import com.lanlero.models.romdata.ROMDataModel
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Hex helpers for the frames BLEManagerService receives from the patch.
 */
object BleUtils {

    /** Two upper-case digits per byte ("2A0100"); the service matches frame prefixes in upper case. */
    fun toHex(bytes: ByteArray?): String {
        if (bytes == null) return ""
        val sb = StringBuilder(bytes.size * 2)
        for (b in bytes) {
            sb.append(String.format("%02X", b.toInt() and 0xFF))
        }
        return sb.toString()
    }

    /** "64" gives 100. */
    fun hexToInt(hex: String): Int {
        return Integer.parseInt(hex, 16)
    }

    /** Eight binary digits per hex byte: "01" gives "00000001". */
    fun hexToPaddedBinary(hex: String): String {
        val sb = StringBuilder()
        var i = 0
        while (i + 2 <= hex.length) {
            val bits = Integer.toBinaryString(hexToInt(hex.substring(i, i + 2)))
            sb.append("0".repeat(8 - bits.length)).append(bits)
            i += 2
        }
        return sb.toString()
    }

    /**
     * A ROM frame is 14 bytes: 0x2A, the knee angle as a little-endian float (bytes 1-4), then one
     * byte each for the composite accuracy, the femur (white) gyroscope, accelerometer and
     * magnetometer accuracies and orientation, and the same four for the tibia (blue).
     */
    fun parseRomData(hex: String): ROMDataModel {
        val angleBytes = NotificationHelper.hexToBytes(hex.substring(2, 10)).toByteArray()
        val angle = ByteBuffer.wrap(angleBytes).order(ByteOrder.LITTLE_ENDIAN).float
        val values = IntArray(9) { hexToInt(hex.substring(10 + it * 2, 12 + it * 2)) }
        return ROMDataModel(
            angle, values[0], values[1], values[2], values[3], values[4],
            values[5], values[6], values[7], values[8]
        )
    }
}
