// Stand-in for an NFC door reader (a device, not to be had here). It replaces the reader's NFC
// front end: it sends one session's command APDUs to the phone's card (NFCService, reached through
// the AID routed to it) and decides
// from its own lists of mobile ids whether the key the phone presents is granted or accepted.
package nfcreader

import android.content.ComponentName
import android.nfc.cardemulation.HostApduService
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Random
import org.lansaria.nfc.NfcProtocol
import protocol.ApduCodec
import protocol.ReplyCallback

/** A reader with its access-point URN; mobile ids on neither list are denied (grant byte 0). */
class NfcReaderDevice(
    private val urn: String,
    private val granted: Set<String>,
    private val accepted: Set<String> = emptySet(),
    private val channelId: Int = 0x0A0B,
) {
    private val codec = ApduCodec.Codec()
    private val random = Random()

    /** The mobile id the phone presented in the last session, null if it presented none. */
    var presented: String? = null
        private set

    /**
     * Runs a session with the phone, whose NFC controller hands it to the card service that the
     * reader's AID is routed to (ShadowAidRouting); with none, the SELECT ends it.
     */
    fun tap(phone: HostApduService) {
        presented = null
        if (ShadowAidRouting.serviceFor(AID) != ComponentName(phone, phone.javaClass)) return
        tap { phone.processCommandApdu(it, null) }
    }

    /** Runs a session against card, which answers each command APDU. */
    fun tap(card: (ByteArray) -> ByteArray?) {
        presented = null
        val aid = AID.chunked(2).map { it.toInt(16).toByte() }
        card(byteArrayOf(0x00, 0xA4.toByte(), 0x04, 0x00, aid.size.toByte()) + aid + 0x00)
        val hello = send(card, byteArrayOf(0x00) + urn.toByteArray(NfcProtocol.COMMANDS_CHARSET)) ?: return
        when (hello[0].toInt()) {
            0x01 -> {
                presented = String(hello, 1, hello.size - 1, NfcProtocol.COMMANDS_CHARSET)
                val session = random.nextInt()
                val echo = send(card, le(5).put(0x02).putInt(session).array()) ?: return
                if (echo[0].toInt() != 0x03 || ByteBuffer.wrap(echo, 1, 4).order(ByteOrder.LITTLE_ENDIAN).int != session) return
                send(card, le(8).put(0x04).putInt(session).putShort(0).put(grant()).array())
            }
            0x14 -> {
                val session = random.nextInt(0x10000)
                val channel = ByteBuffer.allocate(5).put(0x15).putShort(channelId.toShort()).array()
                ByteBuffer.wrap(channel, 3, 2).order(ByteOrder.LITTLE_ENDIAN).putShort(session.toShort())
                val key = send(card, channel) ?: return
                if (key[0].toInt() != 0x16 || ByteBuffer.wrap(key, 1, 2).order(ByteOrder.LITTLE_ENDIAN).short.toInt() and 0xFFFF != session) return
                presented = String(key, 3, key.size - 3, NfcProtocol.COMMANDS_CHARSET)
                send(card, le(4).put(0x17).putShort(session.toShort()).put(grant()).array())
            }
        }
    }

    private fun grant(): Byte = when (presented!!) {
        in granted -> 0x01
        in accepted -> 0x04
        else -> 0x00
    }

    private companion object {
        const val AID = "FDBA3E9EF6E04B65B6A81C259E306918"
    }

    private fun le(size: Int) = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN)

    /** Sends message framed in a command APDU; the phone's message in the answer, or null. */
    private fun send(card: (ByteArray) -> ByteArray?, message: ByteArray): ByteArray? {
        val frame = codec.exchange(message, ApduCodec.Codec.helper)!!
        val answer = card(byteArrayOf(0x80.toByte(), 0x10, 0x00, 0x00) + frame) ?: return null
        var reply: ByteArray? = null
        codec.replyCallback = object : ReplyCallback {
            override fun onReply(parsed: ByteArray) { reply = parsed }
        }
        codec.dispatch(answer.copyOfRange(0, answer.size - 2))
        return reply
    }
}
