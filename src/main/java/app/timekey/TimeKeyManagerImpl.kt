package app.timekey

import android.content.Context
import app.keywatcher.KeyWatcher
import app.push.PushManager
import keyaccess.KeyRepository
import org.lansaria.access.key.TimeKey
import org.lansaria.keyRequster.qrCode.webService.Response
import org.lansaria.timeKey.webService.ActionOnKeyBody
import org.lansaria.timeKey.webService.MutableTimeKeyWebService

/**
 * Time keys of one application, held on the server by the saved push token. A key is stored only
 * when its activation push is confirmed; calls that need the token throw without one.
 */
class TimeKeyManagerImpl(
    private val context: Context,
    private val applicationCode: String,
    private val webService: MutableTimeKeyWebService,
    private val pushManager: PushManager
) : ServerKeyService {

    private val keyWatcher = KeyWatcher(context)

    private val keyTimeStorage = keyWatcher.keyTimeStorage

    private fun body(mobileQr: String, token: String? = pushManager.getToken()) =
        ActionOnKeyBody(mobileQr, requireNotNull(token), applicationCode)

    override suspend fun requestKey(mobileQr: String): Response<Boolean>? =
        pushManager.getToken()?.let { webService.activateKey(body(mobileQr, it)) }

    override suspend fun confirmKey(mobileQr: String, mobileId: String, start: Int, end: Int): Boolean {
        if (webService.confirmActivation(body(mobileQr)).result != true) return false
        store(mobileQr, mobileId, start, end)
        return true
    }

    private fun store(mobileQr: String, mobileId: String, start: Int, end: Int) {
        val key = TimeKey(mobileId = mobileId)
        KeyRepository.KeyStorageAccess.saveValue(context, key.id, key.formSaveValue())
        schedule(key, mobileQr, start, end)
    }

    /** Keeps the key's mobile QR and times, and sets its alarms. */
    private fun schedule(key: TimeKey, mobileQr: String, start: Int, end: Int) {
        keyTimeStorage.save(key.id, mobileQr, start, end)
        keyWatcher.scheduleAlarm(key, Pair(start, end))
    }

    override suspend fun deactivateKey(keyId: String): Response<Boolean>? {
        val mobileQr = keyTimeStorage.mobileQr(keyId) ?: return null
        keyTimeStorage.remove(keyId)
        keyWatcher.cancelAlarms(keyId)
        return webService.deactivateKey(body(mobileQr))
    }

    override fun removeKey(mobileQr: String) {
        keyTimeStorage.idOf(mobileQr)?.let { forget(it) }
    }

    private fun forget(keyId: String) {
        KeyRepository.KeyStorageAccess.removeValue(context, keyId)
        keyTimeStorage.remove(keyId)
        keyWatcher.cancelAlarms(keyId)
    }

    /**
     * The server's answer maps each active key's mobile QR to its mobile_id, start and end; an
     * error in it is thrown. Stored keys are updated or dropped, and the active keys missing here
     * (their activation push was lost) are stored.
     */
    override suspend fun syncKeys() {
        val response = webService.synchronizeKeys(requireNotNull(pushManager.getToken()))
        response.error?.let { throw it }
        fun Map<*, *>.seconds(name: String) = (this[name] as Number).toInt()
        val missing = response.result.toMutableMap()
        for (key in KeyRepository.getKeys(context).filterIsInstance<TimeKey>()) {
            val mobileQr = keyTimeStorage.mobileQr(key.id)
            val times = response.result[mobileQr] as? Map<*, *>
            if (mobileQr == null || times == null) {
                forget(key.id)
            } else {
                schedule(key, mobileQr, times.seconds("start"), times.seconds("end"))
                missing.remove(mobileQr)
            }
        }
        for ((mobileQr, times) in missing) {
            times as Map<*, *>
            store(mobileQr, times["mobile_id"] as String, times.seconds("start"), times.seconds("end"))
        }
    }

    override suspend fun updateToken(oldToken: String?, newToken: String?): Response<Boolean> {
        val response = webService.updateTokenOnServer(requireNotNull(oldToken), requireNotNull(newToken))
        if (response.result == true) pushManager.saveToken(newToken)
        return response
    }
}
