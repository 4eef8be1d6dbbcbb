package protocol

import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * The reader protocol's messages, the same over NFC and Bluetooth LE. A message is a type byte and
 * its body; on the air it travels as a frame (see [Codec.Frame]). A session, phone and reader
 * taking turns:
 *
 * ```
 * reader: hello 0x00 + its access-point URN (the URN's letters give the AccessPoint's flags)
 * flag 3 clear                                 flag 3 set
 * phone:  0x01 + key message       (encode)    0x14
 * reader: 0x02 + session (Int LE)              0x15 + channel id (u16 BE) + session (u16 LE)
 * phone:  0x03 + session + 00 00   (AuthReply) 0x16 + session (u16 LE) + key message (buildCommand)
 * reader: 0x04 + session + 00 00 + grant       0x17 + session (u16 LE) + grant
 * ```
 *
 * The key message comes from nfc.reply.SecureChannel.endpoint. grant is 0x01 granted or 0x04
 * accepted; any other byte matches no reply. The replies in nfc.reply read the reader's messages:
 * set one as [Codec.replyCallback], then [Codec.dispatch] the reader's frame.
 */
object ApduCodec {

    /** The phone's key message where flag 3 is clear: 0x01 and the message. */
    fun encode(message: ByteArray): ByteArray = byteArrayOf(0x01) + message

    /** The phone's key message on the channel the reader opened: 0x16, session (u16 LE), message. */
    fun buildCommand(session: Int, message: ByteArray): ByteArray =
        ByteBuffer.allocate(3 + message.size).order(ByteOrder.LITTLE_ENDIAN)
            .put(0x16.toByte()).putShort(session.toShort()).put(message).array()

    /**
     * One side's codec: [exchange] frames a message to send, [dispatch] unframes a received frame
     * and hands the message to [replyCallback]. A frame that does not hold a whole message reaches
     * no callback.
     */
    class Codec {
        var replyCallback: ReplyCallback? = null

        /** The frame that carries bytes, or null when they don't fit one. */
        fun exchange(bytes: ByteArray, helper: Frame): ByteArray? = helper.frame(bytes)

        fun dispatch(message: ByteArray) {
            helper.open(message)?.let { replyCallback?.onReply(it) }
        }

        /** A frame is the body's length (one byte, the type not counted), the type, the body. */
        object Frame {
            fun frame(message: ByteArray): ByteArray? =
                if (message.isEmpty() || message.size > 256) null
                else byteArrayOf((message.size - 1).toByte()) + message

            fun open(frame: ByteArray): ByteArray? {
                if (frame.size < 2) return null
                val end = 2 + (frame[0].toInt() and 0xFF)
                return if (frame.size < end) null else frame.copyOfRange(1, end)
            }
        }

        companion object {
            @JvmField
            val helper = Frame
        }
    }
}
