package actions

import org.evteno.acid.MainActivity

/**
 * Runs 2 s after a key request's result: back to the idle screen, which now shows the stored keys. kind marks the result it follows.
 */
class ResultDisplayRunnable(private val activity: MainActivity, private val kind: Int) : Runnable {
    override fun run() {
        activity.showKeyError()
    }
}
