package nfc.reply

import accesspoint.AccessPoint
import android.content.Context
import keyaccess2.AccessKeyProvider
import org.lansaria.nfc.NfcProtocol
import protocol.ApduCodec

/**
 * What the phone tells a reader, over NFC or Bluetooth LE. A session's steps share [codec]: each
 * sets its reply as the codec's replyCallback and dispatches the reader's frame (see
 * protocol.ApduCodec for the messages).
 */
object SecureChannel {
    @JvmField
    val codec = ApduCodec.Codec()

    /**
     * The key message for accessPoint: the mobile id of the first key of keyProvider (all stored
     * keys by default) that fits it, or null when none does.
     */
    fun endpoint(
        context: Context,
        accessPoint: AccessPoint,
        keyProvider: AccessKeyProvider = AccessKeyProvider(context)
    ): ByteArray? =
        keyProvider.getKeysFor(accessPoint).firstOrNull()?.mobileId
            ?.toByteArray(NfcProtocol.COMMANDS_CHARSET)
}
