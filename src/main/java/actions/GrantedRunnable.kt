package actions

import org.evteno.acid.MainActivity

/**
 * Runs 2 s after a granted access: back to the idle screen. kind marks the result it follows.
 */
class GrantedRunnable(private val activity: MainActivity, private val kind: Int) : Runnable {
    override fun run() {
        activity.showKeyError()
    }
}
