package app.ble.scan

/**
 * An immutable run of bytes written to the patch as one command. NotificationHelper builds it
 * from hex (of) or from ASCII text (encodeUtf8); BLEManagerService hands toByteArray() to the
 * GATT write.
 */
class CommandData private constructor(private val data: ByteArray) {

    /** A copy, so the caller cannot change the command. */
    fun toByteArray(): ByteArray = data.copyOf()

    companion object {
        fun of(vararg data: Byte): CommandData = CommandData(data.copyOf())

        fun String.encodeUtf8(): CommandData = CommandData(toByteArray(Charsets.UTF_8))
    }
}
