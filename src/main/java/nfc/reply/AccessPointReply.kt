/*
 * Handles the access-point reply to an opening exchange: a 0x15 message gives a channel id and a
 * session number, and the reply to an endpoint command built from them goes back through the
 * shared output reference, or null goes back.
 */
package nfc.reply

import android.content.Context
import protocol.ApduCodec
import protocol.ReplyCallback
import accesspoint.AccessPoint
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.jvm.internal.Ref

class AccessPointReply(
    private val output: Ref.ObjectRef<ByteArray?>,
    private val accessPoint: AccessPoint,
    private val context: Context
) : ReplyCallback {

    override fun onReply(parsed: ByteArray) {
        var endPointData: ByteArray? = null
        // The five-byte minimum covers the type byte plus the two 16-bit fields read below. Any
        // shorter or other-typed reply leaves endPointData null.
        if (parsed.size >= 5 && parsed[0].toInt() == 0x15) {
            // Bytes 1–2 are big-endian and masked to unsigned, so 0xFF 0xFF gives 65535 rather
            // than -1.
            val channelId = ByteBuffer.wrap(parsed, 1, 2).order(ByteOrder.BIG_ENDIAN).asShortBuffer().get().toInt() and 0xFFFF
            accessPoint.channelId = channelId
            val codec = SecureChannel.codec
            val message = SecureChannel.endpoint(context, accessPoint)
            // Bytes 3–4 are read little-endian, unlike the channel id, so 0x01 0x02 gives 513 here
            // but 258 above.
            val session = ByteBuffer.wrap(parsed, 3, 2).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get().toInt() and 0xFFFF
            endPointData = message?.let {
                codec.exchange(ApduCodec.buildCommand(session, it), ApduCodec.Codec.helper)
            }
        }
        output.element = endPointData
    }
}
