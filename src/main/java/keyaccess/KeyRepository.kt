package keyaccess

import android.content.Context
import org.lansaria.access.key.Key
import storage.KeyStorage

/**
 * The stored keys (kept by KeyStorage) and the NFC settings of the access requests.
 */
class KeyRepository(context: Context) {

    private val settings = context.getSharedPreferences(SETTINGS_STORAGE, Context.MODE_PRIVATE)

    /**
     * Whether the phone answers readers by host card emulation; on unless stored off.
     */
    val hceEnabled: Boolean
        get() = settings.getBoolean(HCE_ENABLED, true)

    /**
     * The settings screen's NFC switch; on unless switched off.
     */
    var nfcEnabled: Boolean
        get() = settings.getBoolean(NFC_ENABLED, true)
        set(value) = settings.edit().putBoolean(NFC_ENABLED, value).apply()

    object KeyStorageAccess {
        fun saveValue(context: Context, id: String, value: String) =
            KeyStorage.instance.saveValue(context, id, value)

        fun removeValue(context: Context, id: String) =
            KeyStorage.instance.remove(context, id)
    }

    companion object {
        private const val SETTINGS_STORAGE = "KEY_SETTINGS"
        private const val HCE_ENABLED = "HCE_ENABLED"
        private const val NFC_ENABLED = "NFC_ENABLED"

        fun getKeys(context: Context): List<Key> = readKeys(context)

        fun readKeys(context: Context): List<Key> = KeyStorage.getKeys(KeyStorage.instance, context)
    }
}
