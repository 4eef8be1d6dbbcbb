// Stand-in for the Bluetooth LE desktop reader (a device, not to be had here): it hands out keys
// (mobile ids) from its own pool, one a request, while its master card is present, in the messages
// of app.bluetooth.BluetoothKeyRequester.
package blereader

import android.content.Context
import app.bluetooth.BluetoothKeyRequester

class DesktopReaderDevice(context: Context, pool: List<String>, address: String = "00:11:22:33:44:66") :
    BlePeripheral(context, address, BluetoothKeyRequester.KEY_SERVICE) {

    /** The keys not yet handed out. */
    val pool = ArrayDeque(pool)

    var masterCardPresent = true

    private var next = byteArrayOf(BluetoothKeyRequester.HELLO)

    override fun read(): ByteArray = next

    override fun write(value: ByteArray) {
        if (value.firstOrNull() != BluetoothKeyRequester.HELLO) return
        next = when {
            !masterCardPresent -> byteArrayOf(BluetoothKeyRequester.NO_MASTER_CARD)
            pool.isEmpty() -> byteArrayOf(BluetoothKeyRequester.NO_KEY_LEFT)
            else -> byteArrayOf(BluetoothKeyRequester.KEY) + pool.removeFirst().toByteArray(Charsets.UTF_8)
        }
    }

    override fun closed() {
        next = byteArrayOf(BluetoothKeyRequester.HELLO)
    }
}
