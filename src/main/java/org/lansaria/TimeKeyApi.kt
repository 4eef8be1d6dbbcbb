package org.lansaria

import android.content.Context
import app.keywatcher.KeyTimeStorage
import app.keywatcher.KeyWatcher
import app.push.PushManager
import app.timekey.ServerKeyService
import keyaccess.KeyRepository
import org.lansaria.access.key.TimeKey
import org.lansaria.timeKey.util.TimeKeyParams

/**
 * Time Key publikus api
 */
object TimeKeyApi {

    private val pushManager: PushManager by lazy { org.lansaria.pushManager() }

    private val keyWatcher: KeyWatcher by lazy { org.lansaria.keyWatcher() }

    /**
     * Throws until an application code and time key URL are set; the lazy retries after a failure,
     * but once built the manager keeps the application code current at that moment.
     */
    private val timeKeyManager: ServerKeyService by lazy {
        org.lansaria.timeKeyManagerOrNull() ?: throw IllegalArgumentException("Required value was null.")
    }

    /**
     * Beallitja az Alarmokat az elmentett kezdo es veg idopontok alapjan
     *
     * @param context Application context, ha szukseges
     */
    private fun resetTimeKeyExpirationTimeWatcher(context: Context?) {
        // Only a non-null application context replaces the stored one.
        context?.applicationContext?.let { applicationContext = it }

        val keys = KeyRepository.getKeys(keyWatcher.context).filterIsInstance<TimeKey>()
        for (key in keys) {
            val storageContext = keyWatcher.keyTimeStorage.context
            // -1 marks a time that was never saved for this key id.
            val start = storageContext.getSharedPreferences(KeyTimeStorage.KEY_START_STORAGE, Context.MODE_PRIVATE).getInt(key.id, -1)
            val end = storageContext.getSharedPreferences(KeyTimeStorage.KEY_END_STORAGE, Context.MODE_PRIVATE).getInt(key.id, -1)
            // csak akkor allit alarmot, ha mindket idopont el van mentve
            if (start != -1 && end != -1) {
                keyWatcher.scheduleAlarm(key, Pair(start, end))
            }
        }
    }

    /**
     * Atallitja a Time Key Server cimet, elmenti a tokent es szinkronizalja a kulcsokat
     */
    private suspend fun switchTimeKeyServer(serverAddress: String?, token: String?) {
        // Same order as initFactory: store the address before touching the lazy web service, whose
        // first access builds from it.
        if (serverAddress != null && timeKeyServerUrl != serverAddress) {
            timeKeyServerUrl = serverAddress
            timeKeyWebService.updateBaseUrl(serverAddress)
        }
        // The token is saved before syncing; a sync failure comes back as false from syncTimeKeys
        // and is ignored here.
        token?.let { saveToken(it) }
        syncTimeKeys()
    }

    /**
     * Visszaadja a jelenlegi tokent
     */
    fun getCurrentToken(): String? {
        return pushManager.getToken()
    }

    /**
     * Initialize the time key server and save the timeKeyParams
     */
    fun initTimeKeyApi(context: Context, applicationCode: String, serverAddress: String, timeKeyParams: TimeKeyParams) {
        context.applicationContext?.let { applicationContext = it }
        // Save application code
        org.lansaria.applicationCode = applicationCode
        // Save server address
        if (timeKeyServerUrl != serverAddress) {
            timeKeyServerUrl = serverAddress
            timeKeyWebService.updateBaseUrl(serverAddress)
        }
        // Save server params
        timeKeyParams.save(context)
    }

    /**
     * Visszaadja, hogy el van-e mentve a token
     *
     * @return boolean érték
     */
    fun isTokenSaved(): Boolean {
        return pushManager.isTokenSaved()
    }

    /**
     * Jelzi a PushManagernek, hogy a push kezbesitese sikertelen volt
     */
    fun onPushDeliveryFailed() {
        pushManager.onDeliveryFailed()
    }

    /**
     * Tovabbitja a push uzenet adatait a PushManagernek
     */
    fun onPushReceived(data: Map<String, String>) {
        pushManager.onReceived(data)
    }

    /**
     * Elmenti a tokent
     */
    fun saveToken(token: String) {
        pushManager.saveToken(token)
    }

    /**
     * Szinkronizálja az aktiv kulcsokat a szerverrel
     */
    suspend fun syncTimeKeys(notify: Boolean = true) = try {
        // Any exception, including a missing time key configuration, yields false instead of
        // propagating.
        timeKeyManager.syncKeys()
        true
    } catch (e:Exception) {
        e.printStackTrace()
        false
    }

    /**
     * Frissíti a tokent a szerveren a régi tokennel azonosítva
     *
     * @param oldToken A régi token
     * @param newToken Az új token
     */
    suspend fun updateTokenOnServer(oldToken: String?, newToken: String?) = try {
        val response = timeKeyManager.updateToken(oldToken, newToken)
        // A null result counts as failure.
        response.result == true
    } catch (e: Exception) {
        e.printStackTrace()
        false
    }
}
