package app.push

/**
 * Holds this phone's push token and hands the time key server's pushes on.
 */
interface PushManager {
    fun saveToken(token: String)
    fun getToken(): String?
    fun isTokenSaved(): Boolean
    fun onReceived(data: Map<String, String>)
    fun onDeliveryFailed()
}
