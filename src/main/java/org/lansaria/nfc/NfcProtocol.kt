package org.lansaria.nfc

import java.nio.charset.Charset

/**
 * The NFC side of the reader protocol (protocol.ApduCodec). Each of the reader's command APDUs
 * after its SELECT is a four-byte header and one frame: byte 4 the body's length, byte 5 the
 * message type, the body from byte 6. The phone's response APDU is its frame and 90 00.
 */
object NfcProtocol {
    /** The charset of text in commands, such as the hello's URN. */
    @JvmField
    val COMMANDS_CHARSET: Charset = Charsets.UTF_8

    private val SW_OK = byteArrayOf(0x90.toByte(), 0x00)

    /** The response APDU to command: reply, then status 90 00. */
    fun wrap(command: ByteArray, reply: ByteArray): ByteArray = reply + SW_OK

    /** The frame inside a command APDU: all after the four-byte header. */
    fun unwrap(command: ByteArray): ByteArray =
        if (command.size > 4) command.copyOfRange(4, command.size) else ByteArray(0)
}
