/*
 * End states of requesting a key from a desktop reader, covering success and several failure
 * causes such as Bluetooth being off.
 */
package org.lansaria.keyRequster

enum class RequestKeyFromDesktopReaderState {
    BluetoothPowerOff,
    Success,
    Rejected,
    NoKeyLeft,
    NoMasterCard,
    Unknown,
}
