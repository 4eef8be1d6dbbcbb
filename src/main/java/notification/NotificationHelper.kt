/*
 * Builds and posts ongoing notifications, one per channel: show calls build and posts the result
 * under an id derived from the channel id, so each channel holds at most one of these
 * notifications.
 */
package notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat

object NotificationHelper {

    /**
     * Shows an ongoing notification on channelId; a new one on the same channel replaces it.
     */
    fun show(context: Context, channelId: String, channelName: String, title: String, text: String, iconId: Int) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Two calls with the same channelId post under the same channelId.hashCode(), so the
        // second replaces the first.
        manager.notify(channelId.hashCode(), build(context, channelId, channelName, title, text, iconId))
    }

    /**
     * An ongoing notification on channelId, creating the channel where channels exist.
     */
    fun build(context: Context, channelId: String, channelName: String, title: String, text: String, iconId: Int): Notification {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Notification channels exist only from Android 8 (API 26); on older versions the
        // builder's channel id is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not throw, so each build may repeat
            // this call.
            manager.createNotificationChannel(
                NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT)
            )
        }
        return NotificationCompat.Builder(context, channelId)
            .setSmallIcon(iconId)
            .setContentTitle(title)
            .setContentText(text)
            .setOngoing(true)
            .build()
    }
}
