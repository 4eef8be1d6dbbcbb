package app.keywatcher

import android.content.Context

/**
 * Start and end (seconds since the epoch) and the mobile QR of each time key, by key id.
 */
class KeyTimeStorage(val context: Context) {

    private fun preferences(name: String) = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    fun save(id: String, mobileQr: String, start: Int, end: Int) {
        preferences(KEY_START_STORAGE).edit().putInt(id, start).apply()
        preferences(KEY_END_STORAGE).edit().putInt(id, end).apply()
        preferences(KEY_QR_STORAGE).edit().putString(id, mobileQr).apply()
    }

    /**
     * Null unless both times were saved.
     */
    fun times(id: String): Pair<Int, Int>? {
        val start = preferences(KEY_START_STORAGE).getInt(id, -1)
        val end = preferences(KEY_END_STORAGE).getInt(id, -1)
        return if (start != -1 && end != -1) start to end else null
    }

    fun mobileQr(id: String): String? = preferences(KEY_QR_STORAGE).getString(id, null)

    /**
     * The key id whose mobile QR is mobileQr, or null.
     */
    fun idOf(mobileQr: String): String? =
        preferences(KEY_QR_STORAGE).all.entries.find { it.value == mobileQr }?.key

    fun remove(id: String) {
        for (name in listOf(KEY_START_STORAGE, KEY_END_STORAGE, KEY_QR_STORAGE)) {
            preferences(name).edit().remove(id).apply()
        }
    }

    companion object {
        const val KEY_START_STORAGE = "KEY_START_STORAGE"
        const val KEY_END_STORAGE = "KEY_END_STORAGE"
        const val KEY_QR_STORAGE = "KEY_QR_STORAGE"
    }
}
