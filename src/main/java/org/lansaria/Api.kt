package org.lansaria

/**
 * The access library's public calls, through which the app reaches keys, readers and key servers.
 */
object Api {

    /** Receives the outcome of an access request, BLE or NFC. */
    interface RequestAccessListener {
        fun result(result: RequestAccessResult)
        fun started()
    }

    enum class RequestAccessResult {
        Accepted,
        Granted,
        Denied,
        BluetoothPowerOff,
        Error,
        NoAccessKeyForReader,
        Unidentified,
    }

    // --- keys, QR check and key server ---

    // --- access requests over BLE, key from the desktop reader ---

    // --- NFC ---

    // --- access when the screen turns on ---
}
