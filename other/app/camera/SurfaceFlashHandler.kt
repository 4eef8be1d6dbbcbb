/*
 * Supplies preview surfaces backed by offscreen SurfaceTextures and reports errors to Crashlytics.
 * Each surface request gets a new texture sized to the requested resolution and detached from its
 * GL context. The texture is wrapped in a Surface and handed back with the main executor and a
 * SurfaceReleaser that holds both objects.
 */
package app.camera

import android.graphics.SurfaceTexture
import android.view.Surface
import camera.analysis.ExecutorProvider
import camera.analysis.Preview
import camera.analysis.SurfaceRequest
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlin.jvm.internal.Intrinsics
import listeners.ErrorListener

class SurfaceFlashHandler : ErrorListener,
    Preview.SurfaceProcessorListener {

    override fun provideSurface(surfaceRequest: SurfaceRequest) {
        val surfaceTexture = SurfaceTexture(0)
        // The buffer size matches the requested resolution, so frames written to the surface come
        // at that size.
        surfaceTexture.setDefaultBufferSize(
            surfaceRequest.resolution.getWidth(),
            surfaceRequest.resolution.getHeight(),
        )
        surfaceTexture.detachFromGLContext()
        val surface = Surface(surfaceTexture)
        surfaceRequest.provideSurface(
            surface,
            ExecutorProvider.mainExecutor(),
            SurfaceReleaser(surface, surfaceTexture)
        )
    }

    override fun onError(throwable: Exception) {
        FirebaseCrashlytics.a(throwable)
    }

    companion object {
        // Checks both arguments for null under the given parameter names and returns the length.
        @JvmStatic
        fun checkedLength(
            sequence: CharSequence?,
            sequenceName: String,
            function: Function1<*, *>?,
            functionName: String,
        ): Int {
            Intrinsics.checkNotNullParameter(sequence, sequenceName)
            Intrinsics.checkNotNullParameter(function, functionName)
            // The !! cannot throw here, because checkNotNullParameter above already throws for a
            // null sequence.
            return sequence!!.length
        }
    }

}
