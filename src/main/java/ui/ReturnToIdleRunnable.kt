package ui

import org.evteno.acid.MainActivity

/**
 * Runs 2 s after a result is shown: the screen returns to the grey idle state, which shows the
 * stored keys. kind marks the result it follows; every result returns the same way.
 */
class ReturnToIdleRunnable(private val activity: MainActivity, private val kind: Int = 0) : Runnable {
    override fun run() {
        activity.showIdle()
    }
}
