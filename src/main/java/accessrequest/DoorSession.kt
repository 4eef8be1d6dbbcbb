package accessrequest

import accesspoint.AccessPoint
import android.content.Context
import keyaccess2.AccessKeyProvider
import kotlin.jvm.internal.Ref
import nfc.reply.AccessPointReply
import nfc.reply.AuthReply
import nfc.reply.GrantAccessReply
import nfc.reply.GrantResultReply
import nfc.reply.SecureChannel
import org.lansaria.nfc.NfcProtocol
import protocol.ApduCodec

/**
 * The phone's side of a door reader session over BLE: the messages of protocol.ApduCodec, sent as
 * bare frames (no APDU around them) and read by the same replies as over NFC. Each call takes the
 * reader's frame and returns the phone's, or null when the session is over and [result] holds
 * its outcome.
 */
internal class DoorSession(private val context: Context, private val keyProvider: AccessKeyProvider) :
    (ByteArray) -> ByteArray? {

    /** UNIDENTIFIED until a known message of the reader ends the session. */
    var result = AccessPoint.AccessResult.UNIDENTIFIED

    private var accessPoint: AccessPoint? = null

    override fun invoke(frame: ByteArray): ByteArray? {
        val codec = SecureChannel.codec
        val accessPoint = accessPoint ?: return hello(frame)
        val flag3 = accessPoint.flags.bits.get(3)
        val type = ApduCodec.Codec.helper.open(frame)?.first()
        return if (type == 0x02.toByte() || type == 0x15.toByte()) {
            val out = Ref.ObjectRef<ByteArray?>()
            codec.replyCallback = if (flag3) AccessPointReply(out, accessPoint, context) else AuthReply(out)
            codec.dispatch(frame)
            if (out.element == null) result = AccessPoint.AccessResult.EMPTY
            out.element
        } else {
            val out = Ref.ObjectRef<AccessPoint.AccessResult?>()
            codec.replyCallback = if (flag3) GrantAccessReply(out) else GrantResultReply(out)
            codec.dispatch(frame)
            // A result message whose grant byte is neither granted nor accepted is a denial.
            result = out.element ?: if (type == (if (flag3) 0x17 else 0x04).toByte()) {
                AccessPoint.AccessResult.DENIED
            } else AccessPoint.AccessResult.UNIDENTIFIED
            null
        }
    }

    /**
     * The reader's hello, 0x00 and its access-point URN: the URN gives the flags (as over NFC),
     * and the phone answers with the key message, or ends as EMPTY when the provider has no key
     * for this access point. Where flag 3 is set the key goes later, in AccessPointReply.
     */
    private fun hello(frame: ByteArray): ByteArray? {
        val message = ApduCodec.Codec.helper.open(frame)
        if (message == null || message[0] != 0x00.toByte()) return null
        val urn = String(message, 1, message.size - 1, NfcProtocol.COMMANDS_CHARSET)
        val accessFlags = AccessPoint.AccessFlags.fromUrn(urn)
        val accessPoint = AccessPoint(accessFlags, 0, AccessPoint.AccessResult.UNKNOWN)
        this.accessPoint = accessPoint
        val codec = SecureChannel.codec
        // The key message from this request's provider (the screen-on requests offer the default
        // key only). Where flag 3 is set, AccessPointReply later sends the first fitting key of all
        // stored keys, so this only checks that the provider has one.
        val keyMessage = SecureChannel.endpoint(context, accessPoint, keyProvider)
        val reply = if (keyMessage == null) null
        else if (accessFlags.bits.get(3)) codec.exchange(byteArrayOf(0x14), ApduCodec.Codec.helper)
        else codec.exchange(ApduCodec.encode(keyMessage), ApduCodec.Codec.helper)
        if (reply == null) result = AccessPoint.AccessResult.EMPTY
        return reply
    }
}
