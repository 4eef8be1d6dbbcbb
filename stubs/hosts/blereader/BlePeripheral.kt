// Stand-in for a Bluetooth LE reader's radio (a device, not to be had here). On Robolectric's
// Bluetooth shadows it advertises the reader's GATT service in the scan results, serves that service
// from a BluetoothGattServer, and carries the phone's GATT client reads and writes to the server:
// Robolectric links a client and a server of the same process only in its BluetoothConnectionManager
// (connected or not), so the link here hands each request to the server and its response back.
package blereader

import accessrequest.ReaderLink
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattServer
import android.bluetooth.BluetoothGattServerCallback
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.content.Context
import android.os.Handler
import android.os.Looper
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID
import org.robolectric.Shadows.shadowOf

/** A peripheral with one service of one characteristic (ReaderLink.EXCHANGE): read its message, write the answer. */
@Suppress("DEPRECATION")
abstract class BlePeripheral(context: Context, address: String, private val serviceUuid: UUID) {

    private val manager = context.getSystemService(BluetoothManager::class.java)
    val device: BluetoothDevice = manager.adapter.getRemoteDevice(address)
    private lateinit var server: BluetoothGattServer
    private val exchange = characteristic(serviceUuid)
    private var requestId = 0

    /** The device's next message, at the phone's read. */
    protected abstract fun read(): ByteArray

    /** The phone's message, at its write. */
    protected abstract fun write(value: ByteArray)

    /** The phone closed the link. */
    protected open fun closed() {}

    init {
        server = manager.openGattServer(context, object : BluetoothGattServerCallback() {
            override fun onCharacteristicReadRequest(device: BluetoothDevice, requestId: Int, offset: Int, characteristic: BluetoothGattCharacteristic) {
                server.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, read())
            }

            override fun onCharacteristicWriteRequest(
                device: BluetoothDevice, requestId: Int, characteristic: BluetoothGattCharacteristic,
                preparedWrite: Boolean, responseNeeded: Boolean, offset: Int, value: ByteArray
            ) {
                write(value)
                server.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, null)
            }
        })
        server.addService(exchange.service)
        shadowOf(device).setGattConnectionInterceptor(::link)
        // Advertising data: flags, then the complete list of 128-bit service UUIDs (little-endian).
        val uuid = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
            .putLong(serviceUuid.leastSignificantBits).putLong(serviceUuid.mostSignificantBits).array()
        val record = ScanRecord.parseFromBytes(byteArrayOf(2, 1, 6, 17, 7) + uuid)
        shadowOf(manager.adapter.bluetoothLeScanner).addScanResult(ScanResult(device, record, -50, 0L))
    }

    private fun link(gatt: BluetoothGatt) {
        val client = shadowOf(gatt)
        val phone = client.gattCallback
        val serverSide = shadowOf(server)
        client.addDiscoverableService(characteristic(serviceUuid).service)
        client.setGattCallback(object : BluetoothGattCallback() {
            override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
                if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    serverSide.notifyDisconnection(device)
                    closed()
                }
                phone.onConnectionStateChange(gatt, status, newState)
            }

            override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) = phone.onServicesDiscovered(gatt, status)

            override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, value: ByteArray, status: Int) {
                serverSide.gattServerCallback.onCharacteristicReadRequest(device, ++requestId, 0, exchange)
                phone.onCharacteristicRead(gatt, characteristic, serverSide.responses.last(), status)
            }

            override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
                serverSide.notifyOnCharacteristicWriteRequest(device, ++requestId, exchange, false, true, 0, characteristic.value)
                phone.onCharacteristicWrite(gatt, characteristic, status)
            }
        })
        // The device takes the connection once connectGatt has returned.
        Handler(Looper.getMainLooper()).post {
            serverSide.notifyConnection(device)
            client.notifyConnection(device.address)
        }
    }

    private fun characteristic(serviceUuid: UUID) = BluetoothGattCharacteristic(
        ReaderLink.EXCHANGE,
        BluetoothGattCharacteristic.PROPERTY_READ or BluetoothGattCharacteristic.PROPERTY_WRITE,
        BluetoothGattCharacteristic.PERMISSION_READ or BluetoothGattCharacteristic.PERMISSION_WRITE
    ).also {
        it.value = ByteArray(0) // Robolectric reads only a characteristic that holds a value
        BluetoothGattService(serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY).addCharacteristic(it)
    }
}
