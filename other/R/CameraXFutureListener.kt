/*
 * Completes a CallbackToFutureAdapter completer from a future's outcome. Success sets the stored
 * cameraX instead of the Void result, and failure passes the throwable on as the exception.
 */
package R

import androidx.concurrent.futures.CallbackToFutureAdapter
import camera.analysis.ContextProvider
import futures.FutureCallback

class CameraXFutureListener(
    @JvmField val completer: CallbackToFutureAdapter.Completer<ContextProvider>,
    @JvmField val cameraX: ContextProvider
) : FutureCallback<Void> {
    override fun onSuccess(result: Void?) {
        completer.set(cameraX)
    }

    override fun onFailure(throwable: Throwable) {
        completer.setException(throwable)
    }
}
