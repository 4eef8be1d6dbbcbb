/*
 * Holds two unrelated bodies chosen by key. Key 0 opens an NFC exchange from the first command. It
 * reads a URN, sends the first secure-channel message and, on success, installs SessionReply as
 * the service's next callback. Any other key configures a Koin application for the app.
 */
package nfc.reply

import protocol.ApduCodec
import accesspoint.AccessPoint
import app.config.applicationModule
import nfc.settings.NfcSettingsHandler
import org.evteno.acid.EvteNo
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.KoinApplication
import org.koin.core.logger.Level
import org.lansaria.nfc.NFCService
import org.lansaria.nfc.NfcProtocol

class MultiStepLambda(private val key: Int,private val self: Any) : (Any) -> Any? {
    override fun invoke(argument: Any): Any? {
        // key selects one of two unrelated bodies; argument and self are cast to that branch's
        // types, so a mismatch throws ClassCastException.
        return when (key) {
            0 -> {
                val command = argument as ByteArray
                // Byte 4 is the URN length and the text starts at byte 6. Bytes are signed, so
                // lengths of 128 or more count as negative and give no URN.
                val urn = if (command.size > 5 && command[4] > 0) (try {
                    String (command, 6, if (command.size > 5) command[4].toInt() else 0,
                        NfcProtocol.COMMANDS_CHARSET)
                } catch (e: Exception) {
                    null
                }) else null
                val service = self as NFCService
                if (urn != null) {
                    val accessFlags = AccessPoint.AccessFlags.fromUrn(urn)
                    val accessPoint = AccessPoint(accessFlags, 0, AccessPoint.AccessResult.UNKNOWN)
                    val codec = SecureChannel.codec
                    val context = service.baseContext
                    // Bit 3 selects the direct path, which sends the single byte 0x14. Otherwise
                    // it sends the encoded endpoint message, and a null message means no reply.
                    val reply = if (accessFlags.bits.get(3)) {
                        codec.exchange(byteArrayOf(0x14), ApduCodec.Codec.helper)
                    } else {
                        SecureChannel.endpoint(context, accessPoint)?.run {
                            codec.exchange(ApduCodec.encode(this), ApduCodec.Codec.helper)
                        }
                    }
                    if (reply != null) {
                        // The next command from the reader goes to SessionReply, which continues
                        // the exchange.
                        service.callback = SessionReply(accessPoint, service)
                        NfcProtocol.wrap(command, reply)
                    } else {
                        // With no reply the exchange ends with EMPTY, and clearing the callback
                        // stops any later step from running.
                        val result = AccessPoint.AccessResult.EMPTY
                        service.lastResult = result
                        NfcSettingsHandler.requesterListeners?.result(result)
                        service.callback = null
                        null
                    }
                } else {
                    service.callback = null
                    null
                }
            }
            else -> {
                val koinApplication = argument as KoinApplication
                val application = self as EvteNo
                // This branch returns Unit, not null, so callers can tell it apart from a failed
                // key-0 exchange.
                koinApplication.androidLogger(Level.ERROR)
                koinApplication.androidContext(application)
                koinApplication.modules(applicationModule)
                Unit
            }
        }
    }
}
