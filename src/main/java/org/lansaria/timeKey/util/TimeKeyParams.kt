package org.lansaria.timeKey.util

import android.content.Context

/**
 * The notification shown at a time key's start or end when no default key is set. Saved in
 * preferences so the alarm's receiver can read it; unsaved values read as empty and 0.
 */
class TimeKeyParams(
    val notificationChannelId: String,
    val notificationChannelName: String,
    val notificationTitle: String,
    val defaultKeyIsNotSetNotification: String,
    val iconId: Int
) {

    fun save(context: Context) {
        context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE).edit()
            .putString(CHANNEL_ID, notificationChannelId)
            .putString(CHANNEL_NAME, notificationChannelName)
            .putString(TITLE, notificationTitle)
            .putString(TEXT, defaultKeyIsNotSetNotification)
            .putInt(ICON_ID, iconId)
            .apply()
    }

    companion object {
        private const val STORAGE = "TIME_KEY_PARAMS"
        private const val CHANNEL_ID = "CHANNEL_ID"
        private const val CHANNEL_NAME = "CHANNEL_NAME"
        private const val TITLE = "TITLE"
        private const val TEXT = "TEXT"
        private const val ICON_ID = "ICON_ID"

        fun fromContext(context: Context): TimeKeyParams {
            val preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE)
            return TimeKeyParams(
                preferences.getString(CHANNEL_ID, "") ?: "",
                preferences.getString(CHANNEL_NAME, "") ?: "",
                preferences.getString(TITLE, "") ?: "",
                preferences.getString(TEXT, "") ?: "",
                preferences.getInt(ICON_ID, 0)
            )
        }
    }
}
