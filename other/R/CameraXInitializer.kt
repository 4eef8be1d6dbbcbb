/*
 * Starts CameraX initialization once a CallbackToFutureAdapter future attaches its completer.
 * Holding the owner's lock, it builds a provider future from the owner's context and maps its
 * result through CameraProviderGetter on the shared executor. It then attaches
 * CameraXFutureListener, so the completer receives cameraX on success or the failure otherwise.
 */
package R

import androidx.concurrent.futures.CallbackToFutureAdapter
import camera.analysis.CallbackAdapter
import camera.analysis.ContextProvider
import camera.analysis.ExecutorProvider
import futures.CameraXBuilder
import futures.FuturesCompat

class CameraXInitializer(
    @JvmField val owner: CameraXProvider,
    @JvmField val cameraX: ContextProvider
) : CallbackToFutureAdapter.Resolver<ContextProvider> {

    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<ContextProvider>): Any {
        synchronized(owner.lock) {
            val cameraProviderFuture = CameraXBuilder.from(owner.context)
            val initializedFuture = FuturesCompat.transform(
                cameraProviderFuture,
                CallbackAdapter(CameraProviderGetter(cameraX)),
                ExecutorProvider.executor()
            )
            initializedFuture.addListener(
                FuturesCompat.CallbackListener(initializedFuture, CameraXFutureListener(completer, cameraX)),
                ExecutorProvider.executor()
            )
        }
        // The returned string serves only as the adapter future's debug label.
        return TAG
    }

    companion object {
        private const val TAG = "ProcessCameraProvider-initializeCameraX"
    }
}
