/*
 * Runs the last step of an NFC exchange. It decodes the grant reply with the parser that matches
 * the access point's bit 3, then records the result on the service. It tells any listeners and
 * clears the callback so the exchange ends.
 */
package nfc.reply

import accesspoint.AccessPoint
import kotlin.jvm.internal.Ref
import nfc.settings.NfcSettingsHandler
import org.lansaria.nfc.NFCService
import org.lansaria.nfc.NfcProtocol

class ResultReply(
    private val accessPoint: AccessPoint,
    private val service: NFCService
) : (ByteArray) -> Any? {
    override fun invoke(command: ByteArray): Any? {
        val codec = SecureChannel.codec
        val message = NfcProtocol.unwrap(command)
        val result = if(accessPoint.flags.bits.get(3)) {
            val out = Ref.ObjectRef<AccessPoint.AccessResult?>()
            codec.replyCallback = GrantAccessReply(out)
            // The callback is set before dispatch and out is read right after. It stays null,
            // which gives UNIDENTIFIED, unless the parser has run by then.
            codec.dispatch(message)
            out.element?: AccessPoint.AccessResult.UNIDENTIFIED
        } else {
            val out = Ref.ObjectRef<AccessPoint.AccessResult?>()
            codec.replyCallback = GrantResultReply(out)
            codec.dispatch(message)
            out.element?: AccessPoint.AccessResult.UNIDENTIFIED
        }
        service.lastResult = result
        NfcSettingsHandler.requesterListeners?.result(result)
        service.callback = null
        // Returning null sends nothing more to the reader.
        return null
    }
}
