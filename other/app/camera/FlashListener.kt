/*
 * Forwards a finished flash to ScreenFlashWrapper under its lock, so the stored listener is
 * notified and cleared in one atomic step.
 */
package app.camera

import camera.analysis.DebugLog
import camera.analysis.ScreenFlash.ScreenFlashListener

class FlashListener(
    val screenFlashWrapper: ScreenFlashWrapper
) : ScreenFlashListener {

    override fun onFlashFinished() {
        synchronized(screenFlashWrapper.lock) {
            if(screenFlashWrapper.listener == null) {
                DebugLog.log("ScreenFlashWrapper")
            }
            screenFlashWrapper.notifyListener()
        }
    }
}
