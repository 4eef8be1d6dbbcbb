package accessrequest

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.ParcelUuid
import java.util.UUID

/**
 * One GATT session with the nearest reader that advertises [service]: scan, connect, then the
 * reader speaks first. Each message read from its [EXCHANGE] characteristic goes to [step]; what
 * step returns is written back and the next message read, until step returns null, which ends the
 * session. [ended] runs once at the end, with true when no reader answered within [TIMEOUT] or
 * the link broke off.
 * Every callback is handled on the main thread.
 */
@SuppressLint("MissingPermission")
@Suppress("DEPRECATION")
internal class ReaderLink(
    private val context: Context,
    private val service: UUID,
    private val found: () -> Unit,
    private val step: (ByteArray) -> ByteArray?,
    private val ended: (failed: Boolean) -> Unit
) : BluetoothGattCallback() {

    private val handler = Handler(Looper.getMainLooper())
    private val adapter = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?)?.adapter
    private var gatt: BluetoothGatt? = null
    private var done = false

    private val scanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            handler.post { connect(result.device) }
        }
    }

    private val timeout = Runnable { end(true) }

    /** False when Bluetooth is off (or missing): nothing was started. */
    fun start(): Boolean {
        val scanner = adapter?.takeIf { it.isEnabled }?.bluetoothLeScanner ?: return false
        handler.postDelayed(timeout, TIMEOUT)
        scanner.startScan(
            listOf(ScanFilter.Builder().setServiceUuid(ParcelUuid(service)).build()),
            ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(),
            scanCallback
        )
        return true
    }

    private fun connect(device: BluetoothDevice) {
        // The first reader found is taken; later results of the same scan are ignored.
        if (done || gatt != null) return
        adapter?.bluetoothLeScanner?.stopScan(scanCallback)
        found()
        gatt = device.connectGatt(context, false, this, BluetoothDevice.TRANSPORT_LE)
    }

    override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
        handler.post {
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                gatt.discoverServices()
            } else {
                end(true)
            }
        }
    }

    override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
        handler.post {
            val characteristic = gatt.getService(service)?.getCharacteristic(EXCHANGE)
            if (characteristic == null || !gatt.readCharacteristic(characteristic)) end(true)
        }
    }

    override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) =
        read(gatt, characteristic, characteristic.value, status)

    /** From Android 13 on the value comes with the callback. */
    override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, value: ByteArray, status: Int) =
        read(gatt, characteristic, value, status)

    private fun read(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, message: ByteArray?, status: Int) {
        handler.post {
            if (done) return@post
            if (status != BluetoothGatt.GATT_SUCCESS || message == null) return@post end(true)
            val answer = step(message)
            if (answer == null) {
                end(false)
            } else {
                characteristic.value = answer
                if (!gatt.writeCharacteristic(characteristic)) end(true)
            }
        }
    }

    override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
        handler.post {
            if (done) return@post
            if (status != BluetoothGatt.GATT_SUCCESS || !gatt.readCharacteristic(characteristic)) end(true)
        }
    }

    /** Ends the session once: stops the scan and the timer, disconnects, then tells [ended]. */
    private fun end(failed: Boolean) {
        if (done) return
        done = true
        handler.removeCallbacks(timeout)
        if (gatt == null) adapter?.bluetoothLeScanner?.stopScan(scanCallback)
        gatt?.disconnect()
        gatt?.close()
        ended(failed)
    }

    companion object {
        /** The one characteristic of a reader's service: read the reader's message, write the answer. */
        val EXCHANGE: UUID = UUID.fromString("6c5a0002-3f1e-4b8a-9d2c-1a7e5b0c4d21")

        /** No reader found and done within this time ends the request as failed. */
        const val TIMEOUT = 10_000L
    }
}
