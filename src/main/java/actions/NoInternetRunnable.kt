package actions

import org.evteno.acid.MainActivity

/**
 * Runs 2 s after the no-network error of the QR scan: back to the idle screen. kind marks the result it follows.
 */
class NoInternetRunnable(private val activity: MainActivity, private val kind: Int) : Runnable {
    override fun run() {
        activity.showKeyError()
    }
}
