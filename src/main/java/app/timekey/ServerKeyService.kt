package app.timekey

import org.lansaria.keyRequster.qrCode.webService.Response

/**
 * The time key server as the library uses it: keys are activated for this phone's push token and
 * arrive in a push, which confirmKey turns into a stored key.
 */
interface ServerKeyService {

    /**
     * Asks the server to activate the key of mobileQr; null when no push token is saved.
     */
    suspend fun requestKey(mobileQr: String): Response<Boolean>?

    /**
     * Confirms the key an activation push brought and, once the server accepts, stores it with its
     * times and alarms. Returns whether it was stored.
     */
    suspend fun confirmKey(mobileQr: String, mobileId: String, start: Int, end: Int): Boolean

    /**
     * Deactivates the stored key keyId on the server and forgets its times; null when keyId is not
     * a time key activated here.
     */
    suspend fun deactivateKey(keyId: String): Response<Boolean>?

    /**
     * Removes the stored key of mobileQr, which the server has deactivated.
     */
    fun removeKey(mobileQr: String)

    /**
     * Removes the stored time keys the server no longer holds for this token and refreshes the
     * times and alarms of the rest.
     */
    suspend fun syncKeys()

    /**
     * Moves the keys of oldToken to newToken; on success newToken becomes the saved token.
     */
    suspend fun updateToken(oldToken: String?, newToken: String?): Response<Boolean>
}
