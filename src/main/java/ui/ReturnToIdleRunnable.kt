package ui

import org.evteno.acid.MainActivity

/**
 * Runs 2 s after a failed reader request: the screen returns to the grey idle state.
 */
class ReturnToIdleRunnable(private val activity: MainActivity) : Runnable {
    override fun run() {
        activity.showKeyError()
    }
}
