package actions

import org.evteno.acid.MainActivity

/**
 * Runs 2 s after an unknown QR code: back to the idle screen. kind marks the result it follows.
 */
class UnknownQrRunnable(private val activity: MainActivity, private val kind: Int) : Runnable {
    override fun run() {
        activity.showKeyError()
    }
}
