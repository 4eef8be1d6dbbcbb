package app.timekeyvalidation

import android.content.Context
import app.keywatcher.KeyTimeStorage
import org.lansaria.access.key.KeyAction
import org.lansaria.access.key.TimeKey

/**
 * A time key may be used from its stored start to its stored end, both included.
 */
class TimeKeyValidator(private val context: Context, private val timeKey: TimeKey) {

    fun validate(): KeyAction {
        val times = KeyTimeStorage(context).times(timeKey.id)
        val now = System.currentTimeMillis() / 1000
        return if (times != null && now in times.first..times.second) KeyAction.USE else KeyAction.NOT_VALID
    }
}
