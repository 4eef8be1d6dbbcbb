package keyresult

/**
 * A key request's outcome: Granted carries the cleaned QR code and the mobile id for the key to
 * store; Accepted means the server keeps the key and delivers it later.
 */
sealed class KeyResult<out T> {
    data class Failure<out T>(val result: T) : KeyResult<T>()
    data class Granted<out T>(val result: T, val cleanedQr: String, val mobileId: String) : KeyResult<T>()
    data class Accepted<out T>(val result: T) : KeyResult<T>()
}
