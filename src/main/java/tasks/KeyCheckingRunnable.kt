package tasks

import org.evteno.acid.MainActivity

/**
 * Runs 2 s after an accepted request (the reader checks the key): back to the idle screen. kind marks the result it follows.
 */
class KeyCheckingRunnable(private val activity: MainActivity, private val kind: Int) : Runnable {
    override fun run() {
        activity.showKeyError()
    }
}
