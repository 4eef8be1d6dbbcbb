/*
 * Handles a broadcast by sending an access request with the default key, or by showing a
 * notification when no key is marked default. onReceive rebuilds settings from the received
 * context on each call. The ResultListener callbacks are empty, so request progress and results
 * are ignored here.
 */
package valvorio

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import accesspoint.AccessPoint
import accessrequest.AccessRequests
import keyaccess.KeyRepository
import keyaccess2.DefaultAccessKeyProvider
import notification.NotificationHelper
import org.lansaria.access.key.Key
import org.lansaria.timeKey.util.TimeKeyParams
import requestlistener.ResultListener

@SuppressLint("StaticFieldLeak")
class TimeKeyReceiver : BroadcastReceiver(), ResultListener {
    /**
     * Set from the receiving context when a broadcast arrives.
     */
    lateinit var settings: KeyRepository

    override fun onReceive(context: Context, intent: Intent?) {
        settings = KeyRepository(context)
        // settings is created before this check, so a null intent does nothing except create it.
        intent?.also {
            // A default key is set, so an access request is sent
            if (KeyRepository.readKeys(context).find(Key::isDefault) != null) {
                // Any number of default keys above zero leads to exactly one request, which
                // reports back to this receiver.
                AccessRequests.request(
                    context, settings, this, DefaultAccessKeyProvider(context, 0)
                )
            } else {
                //if there is no default key, the persistent notification is shown
                TimeKeyParams.fromContext(context).also { timeKeyParams ->
                    NotificationHelper.show(
                        context,
                        timeKeyParams.notificationChannelId,
                        timeKeyParams.notificationChannelName,
                        timeKeyParams.notificationTitle,
                        timeKeyParams.defaultKeyIsNotSetNotification,
                        timeKeyParams.iconId
                    )
                }
            }
        }
    }

    override fun started() {}

    override fun found() {}

    override fun result(result: AccessPoint.AccessResult) {}

    companion object {
        @JvmField
        val DEFAULT_VALUE = 0
    }
}
