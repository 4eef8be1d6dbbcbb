package app.push

import android.content.Context
import app.pushaction.PushActionFactory
import kotlinx.coroutines.runBlocking
import org.lansaria.timeKeyManagerOrNull

/**
 * Keeps the token in preferences; a push runs the action its data names, others are ignored.
 */
class PushManagerImpl(
    private val context: Context,
    private val pushActionFactory: PushActionFactory
) : PushManager {

    private val preferences
        get() = context.getSharedPreferences(PUSH_STORAGE, Context.MODE_PRIVATE)

    override fun saveToken(token: String) {
        preferences.edit().putString(TOKEN, token).apply()
    }

    override fun getToken(): String? = preferences.getString(TOKEN, null)

    override fun isTokenSaved() = getToken() != null

    override fun onReceived(data: Map<String, String>) {
        pushActionFactory.create(data)?.invoke()
    }

    /**
     * A lost push may have carried an activation or a deactivation: the sync stores the keys the
     * server holds active that are missing here and drops those it no longer holds; a failed sync
     * is ignored, as is a missing time key configuration.
     */
    override fun onDeliveryFailed() {
        try {
            runBlocking { timeKeyManagerOrNull()?.syncKeys() }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        const val PUSH_STORAGE = "PUSH_STORAGE"
        const val TOKEN = "TOKEN"
    }
}
