package org.lansaria.valvoRio.backgroundValvoRio

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.IBinder
import androidx.core.content.ContextCompat
import keyaccess.KeyRepository
import notification.NotificationHelper
import valvorio.BackgroundAccessTask

/**
 * Runs while access on screen-on is enabled, with the notification given to
 * Api.requestAccessByScreenOn. While the screen is on, a [BackgroundAccessTask] asks the nearest
 * reader for access with the default key; screen-off stops it.
 */
class RequesterForegroundService : Service() {

    private val task = BackgroundAccessTask()

    private val screenReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == Intent.ACTION_SCREEN_ON) {
                if (!task.running) {
                    task.running = true
                    task.run()
                }
            } else if (task.running) {
                task.releaseWakeLock()
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        task.service = this
        task.handler = Handler(mainLooper)
        task.settings = KeyRepository(this)
        registerReceiver(screenReceiver, IntentFilter(Intent.ACTION_SCREEN_ON).apply { addAction(Intent.ACTION_SCREEN_OFF) })
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val settings = settings(this)
        val title = settings.getString(TITLE, "") ?: ""
        // The icon is looked up by name first, since a stored resource id may not survive an update.
        val icon = resources.getIdentifier(settings.getString(ICON_NAME, ""), "mipmap", packageName)
        val notification = NotificationHelper.build(
            this, CHANNEL_ID, title, title, settings.getString(CONTENT, "") ?: "",
            if (icon != 0) icon else settings.getInt(ICON_RES, 0)
        )
        startForeground(NOTIFICATION_ID, notification)
        return START_STICKY
    }

    override fun onDestroy() {
        unregisterReceiver(screenReceiver)
        if (task.running) task.releaseWakeLock()
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    object ForegroundServiceStarter {
        /** Starts the service if access on screen-on is enabled. */
        fun start(context: Context) {
            if (isEnabled(context)) {
                ContextCompat.startForegroundService(context, Intent(context, RequesterForegroundService::class.java))
            }
        }

        /** Stores the setting and its notification, then starts or stops the service. */
        fun enable(context: Context, enabled: Boolean, title: String, content: String, iconRes: Int, iconName: String) {
            settings(context).edit().putBoolean(ENABLED, enabled).putString(TITLE, title).putString(CONTENT, content)
                .putInt(ICON_RES, iconRes).putString(ICON_NAME, iconName).apply()
            if (enabled) start(context) else context.stopService(Intent(context, RequesterForegroundService::class.java))
        }

        fun isEnabled(context: Context) = settings(context).getBoolean(ENABLED, false)
    }

    companion object {
        private const val NOTIFICATION_ID = 0x5C0
        private const val CHANNEL_ID = "screen_on_access"
        private const val ENABLED = "ENABLED"
        private const val TITLE = "TITLE"
        private const val CONTENT = "CONTENT"
        private const val ICON_RES = "ICON_RES"
        private const val ICON_NAME = "ICON_NAME"

        private fun settings(context: Context) =
            context.getSharedPreferences("SCREEN_ON_ACCESS", Context.MODE_PRIVATE)
    }
}
