/*
 * Repeats an access request on a handler loop while running is true and keeps the device awake
 * between runs. run sends one request through AccessRequests, then schedules itself again 5000 ms
 * later with a new timed wake lock. releaseWakeLock stops the loop. service, handler, wakeLock and
 * settings must be assigned before use.
 */
package valvorio

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.PowerManager
import accesspoint.AccessPoint
import accessrequest.AccessRequests
import keyaccess.KeyRepository
import keyaccess2.DefaultAccessKeyProvider
import org.lansaria.valvoRio.backgroundValvoRio.RequesterForegroundService
import requestlistener.ResultListener

@SuppressLint("StaticFieldLeak")
class BackgroundAccessTask : Runnable, ResultListener {

    var running = false
    lateinit var service: RequesterForegroundService
    lateinit var handler: Handler
    lateinit var wakeLock: PowerManager.WakeLock
    lateinit var settings: KeyRepository

    override fun run() {
        if (!running) return
        AccessRequests.request(service, settings, this, DefaultAccessKeyProvider(service, 0))
        acquireWakeLock(interval = 5000L)
    }

    fun acquireWakeLock(interval: Long) {
        handler.removeCallbacks(this)
        handler.postDelayed(this, interval)
        val lock = (service.getSystemService(Context.POWER_SERVICE) as PowerManager).newWakeLock(
            PowerManager.PARTIAL_WAKE_LOCK,
            "acid::org.lansaria.valvoRio.backgroundValvoRio.BackgroundRequester"
        )
        // The timeout lets the lock lapse by itself after interval ms, so a missed release cannot
        // hold it indefinitely.
        lock.acquire(interval)
        wakeLock = lock
    }

    fun releaseWakeLock() {
        running = false
        handler.removeCallbacks(this)
        // Checking isHeld skips releasing a lock that is no longer held, such as one whose timeout
        // has passed.
        if (wakeLock.isHeld) {
            wakeLock.release()
        }
    }

    override fun found() {}

    override fun started() {}

    override fun result(result: AccessPoint.AccessResult) {}
}
