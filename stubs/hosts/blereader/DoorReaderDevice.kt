// Stand-in for a Bluetooth LE door reader (a device, not to be had here): the NFC door reader's
// session (nfcreader.NfcReaderDevice, the same reader protocol and its own lists of mobile ids) run
// over GATT. The reader's commands go out at the phone's reads, the phone's writes come back as
// the card's answers.
package blereader

import accessrequest.AccessRequests
import android.content.Context
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import nfcreader.NfcReaderDevice
import org.lansaria.nfc.NfcProtocol

class DoorReaderDevice(context: Context, val reader: NfcReaderDevice, address: String = "00:11:22:33:44:55") :
    BlePeripheral(context, address, AccessRequests.READER_SERVICE) {

    private val toPhone = LinkedBlockingQueue<ByteArray>()
    private val fromPhone = LinkedBlockingQueue<ByteArray>()
    private var session: Thread? = null

    /** How many sessions the phone opened. */
    var sessions = 0
        private set

    override fun read(): ByteArray {
        if (session == null) {
            sessions++
            session = thread { reader.tap(::card) }
        }
        return toPhone.poll(5, TimeUnit.SECONDS) ?: ByteArray(0)
    }

    override fun write(value: ByteArray) = fromPhone.put(value)

    override fun closed() {
        fromPhone.put(END)
        session?.join(5000)
        session = null
        toPhone.clear()
        fromPhone.clear()
    }

    /** The phone as the NFC reader's card: SELECT is answered here, the rest by the phone. */
    private fun card(command: ByteArray): ByteArray? {
        if (command[1] == 0xA4.toByte()) return NfcProtocol.wrap(command, ByteArray(0))
        toPhone.put(NfcProtocol.unwrap(command))
        val answer = fromPhone.take()
        return if (answer === END) null else NfcProtocol.wrap(command, answer)
    }

    private companion object {
        val END = ByteArray(0)
    }
}
