package storage

import android.content.Context
import org.lansaria.access.key.CompanyKey
import org.lansaria.access.key.Key
import org.lansaria.access.key.NetworkKey
import org.lansaria.access.key.PersonalKey
import org.lansaria.access.key.RemoteKey
import org.lansaria.access.key.TimeKey

/**
 * The stored keys: one preference per key, its id as the name and formSaveValue() as the value.
 */
class KeyStorage {

    fun saveValue(context: Context, id: String, value: String) =
        preferences(context).edit().putString(id, value).apply()

    fun remove(context: Context, id: String) =
        preferences(context).edit().remove(id).apply()

    private fun preferences(context: Context) =
        context.getSharedPreferences(KEY_STORAGE, Context.MODE_PRIVATE)

    companion object {
        private const val KEY_STORAGE = "KEY_STORAGE"

        val instance = KeyStorage()

        /**
         * The id's storage prefix picks the kind; a value under any other name is skipped.
         */
        fun getKeys(storage: KeyStorage, context: Context): List<Key> =
            storage.preferences(context).all.mapNotNull { (id, value) ->
                val text = value as String
                when {
                    PersonalKey.isPersonalStorageKeyId(id) -> PersonalKey.fromStorage(id, text)
                    RemoteKey.isRemoteStorageKeyId(id) -> RemoteKey.fromStorage(id, text)
                    NetworkKey.isNetworkStorageKeyId(id) -> NetworkKey.fromStorage(id, text)
                    CompanyKey.isCompanyStorageKeyId(id) -> CompanyKey.fromStorage(id, text)
                    TimeKey.isTimeStorageKeyId(id) -> TimeKey.fromStorage(id, text)
                    else -> null
                }
            }
    }
}
