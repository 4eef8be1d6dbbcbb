package app.keywatcher

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import org.lansaria.access.key.Key
import valvorio.TimeKeyReceiver

/**
 * Sets alarms at a time key's start and end; each sends a broadcast to TimeKeyReceiver.
 */
class KeyWatcher(val context: Context) {

    val keyTimeStorage = KeyTimeStorage(context)

    /**
     * time holds start and end in seconds since the epoch; a time already past gets no alarm.
     * Setting the alarms again for the same key replaces them.
     */
    fun scheduleAlarm(key: Key, time: Pair<Int, Int>) {
        listOf(time.first, time.second).forEachIndexed { index, seconds ->
            val millis = seconds * 1000L
            if (millis > System.currentTimeMillis()) {
                alarmManager.set(AlarmManager.RTC_WAKEUP, millis, alarm(key.id, index))
            }
        }
    }

    /**
     * Cancels both alarms of a key that is gone, so they no longer reach TimeKeyReceiver.
     */
    fun cancelAlarms(keyId: String) = (0..1).forEach { alarmManager.cancel(alarm(keyId, it)) }

    private val alarmManager get() = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    private fun alarm(keyId: String, index: Int) = PendingIntent.getBroadcast(
        context, keyId.hashCode() * 2 + index, Intent(context, TimeKeyReceiver::class.java).putExtra(KEY_ID, keyId),
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )

    companion object {
        const val KEY_ID = "KEY_ID"
    }
}
