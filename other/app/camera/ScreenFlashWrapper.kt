package app.camera

import camera.analysis.DebugLog
import camera.analysis.ScreenFlash.ScreenFlashController
import camera.analysis.ScreenFlash.ScreenFlashListener

/** Wraps the provided [ScreenFlashController] so the listener is notified even when there is none. */
class ScreenFlashWrapper(val screenFlashController: ScreenFlashController?) : ScreenFlashController {
    /** Whether or not the wrapper is currently enabled (There is a flash in progress). */
    var enabled: Boolean = false
    /** The listener to be notified when the flash is finished. */
    var listener: ScreenFlashListener? = null

    /** The object guarding [enabled] and [listener]. */
    val lock = Any()

    override fun startFlash(newDuration: Long, listener: ScreenFlashListener) {
        // Set the screen flash as enabled and store the listener to be notified when the flash is
        // finished.
        synchronized(lock) {
            // The listener is stored before the controller starts, so a controller that finishes
            // synchronously still finds it.
            enabled = true
            this.listener = listener
        }

        // Start the flash if we have a screen flash controller.
        if(screenFlashController != null) {
            // Completion goes through FlashListener so that it reaches notifyListener under the
            // lock.
            screenFlashController.startFlash(newDuration, FlashListener(this))
        } else {
            // If we don't have a screen flash controller, notify the listener right away.
            DebugLog.log("ScreenFlashWrapper")
            // Without a controller, the listener is called at once on the caller's thread.
            notifyListener()
        }
    }

    override fun clear() {
        stopFlash()
    }

    /** Clears the wrapped controller if a flash is in progress. */
    fun stopFlash() {
        // Check if there is a flash in progress.
        synchronized(lock) {
            // clear() is forwarded only while a flash is in progress. enabled is reset in every
            // case.
            if (!enabled) {
                DebugLog.log("ScreenFlashWrapper")
            } else {
                if(screenFlashController != null) {
                    screenFlashController.clear()
                } else {
                    DebugLog.log("ScreenFlashWrapper")
                }
            }
            enabled = false
        }
    }

    /**
     * The listener runs while the lock is held and is then dropped, so each startFlash notifies it
     * at most once.
     */
    fun notifyListener() {
        synchronized(lock) {
            listener?.onFlashFinished()
            listener = null
        }
    }
}
