/*
 * Answers a 0x02 authentication reply with a 0x03 command that carries the same session value. The
 * exchange result goes back through the output reference, or null goes back on any other reply.
 */
package nfc.reply

import protocol.ApduCodec
import protocol.ReplyCallback
import kotlin.jvm.internal.Ref
import util.ByteReader
import java.nio.ByteBuffer
import java.nio.ByteOrder

class AuthReply(private val output: Ref.ObjectRef<ByteArray?>) : ReplyCallback {
    override fun onReply(parsed: ByteArray) {
        val authData = if (parsed.size >= 5 && parsed[0] == 0x02.toByte()) {
            val session = ByteReader.readInt(1, parsed)
            // Seven bytes, little-endian: type 0x03, the four-byte session and two zero bytes.
            val command = ByteBuffer
                .allocate(7)
                .order(ByteOrder.LITTLE_ENDIAN)
                .put(0x03.toByte())
                .putInt(session)
                .put(0.toByte())
                .put(0.toByte()).array()
            SecureChannel.codec.exchange(command, ApduCodec.Codec.helper)
        } else null
        output.element = authData
    }
}
