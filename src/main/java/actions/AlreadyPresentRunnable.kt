package actions

import org.evteno.acid.MainActivity

/**
 * Runs 2 s after a QR for a key type already stored: back to the idle screen. kind marks the result it follows.
 */
class AlreadyPresentRunnable(private val activity: MainActivity, private val kind: Int) : Runnable {
    override fun run() {
        activity.showKeyError()
    }
}
