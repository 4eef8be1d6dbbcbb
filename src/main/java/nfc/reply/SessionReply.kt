/*
 * Runs the middle step of an NFC exchange. Bit 3 selects AccessPointReply or AuthReply to parse
 * the unwrapped message and build the next command. Success wraps that command as the answer and
 * hands control to ResultReply. Failure ends the exchange with EMPTY.
 */
package nfc.reply

import accesspoint.AccessPoint
import kotlin.jvm.internal.Ref
import nfc.settings.NfcSettingsHandler
import org.lansaria.nfc.NFCService
import org.lansaria.nfc.NfcProtocol

class SessionReply(private val accessPoint: AccessPoint, private val service: NFCService) : (ByteArray) -> Any? {
    override fun invoke(command: ByteArray): Any? {
        val codec = SecureChannel.codec
        val message = NfcProtocol.unwrap(command)
        val context = service.baseContext
        val reply = if (accessPoint.flags.bits.get(3)) {
            // The output starts empty, so a parser that rejects the message leaves null and leads
            // to the EMPTY branch.
            val out = Ref.ObjectRef<ByteArray?>()
            codec.replyCallback = AccessPointReply(out, accessPoint, context)
            codec.dispatch(message)
            out.element
        } else {
            val out = Ref.ObjectRef<ByteArray?>()
            codec.replyCallback = AuthReply(out)
            codec.dispatch(message)
            out.element
        }
        return if (reply != null) {
            // Set before the answer is returned, so the reader's next command reaches ResultReply.
            service.callback = ResultReply(accessPoint, service)
            NfcProtocol.wrap(command, reply)
        } else {
            val result = AccessPoint.AccessResult.EMPTY
            service.lastResult = result
            NfcSettingsHandler.requesterListeners?.result(result)
            // Clearing the callback keeps later commands from resuming this exchange.
            service.callback = null
            null
        }
    }
}
