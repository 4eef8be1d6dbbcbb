/*
 * Binds the back camera to a fragment once the camera provider is ready. The task runs as a
 * listener on the provider future. It reads the display size to pick a preview aspect ratio and
 * sets the rotation. It then binds a preview and an image analysis use case; the analyzer is the
 * fragment's QR reader, run on the fragment's executor. Binding failures are logged rather than
 * thrown.
 */
package unnamed

import android.util.DisplayMetrics
import androidx.camera.core.AspectRatio
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import app.keyrequest2.LogConfig
import com.google.common.util.concurrent.ListenableFuture
import java.util.logging.Level
import kotlin.math.absoluteValue

/**
 * Runs the job chosen by kind (0 binds the camera); first and second are cast to the types that job
 * expects, so a mismatch throws.
 */
class CameraBindTask(private val kind: Int, private val first: Any, private val second: Any) : Runnable {

    override fun run() {
        // Only kind 0 does any work; any other kind returns without doing anything.
        when (kind) {

            0 -> {
                val future = first as ListenableFuture<*>
                val cameraFragment = second as CameraFragment
                // This runs from the future's listener, so the future is already complete and get
                // does not wait; a failed future throws here.
                val cameraProvider = future.get() as ProcessCameraProvider
                val metrics = DisplayMetrics()
                // Nothing is bound once the fragment's view is gone before the provider is ready.
                val binding = cameraFragment.binding ?: return

                // Real metrics give the full display size in pixels, including system decorations.
                binding.previewView.display.getRealMetrics(metrics)

                Preview.Builder()
                    .apply {
                        val width = metrics.widthPixels
                        val height = metrics.heightPixels

                        // Picks the aspect ratio closest to the display's
                        setTargetAspectRatio(
                            if ((Math.max(
                                    width,
                                    height
                                ) / Math.min(width, height).toDouble() - 4.0 / 3.0).absoluteValue <= (Math.max(
                                    width,
                                    height
                                ) / Math.min(width, height)
                                    .toDouble() - 16.0 / 9.0).absoluteValue
                            ) {
                                AspectRatio.RATIO_4_3
                            } else {
                                AspectRatio.RATIO_16_9
                            }
                        )
                    }
                    .let {
                        // The rotation follows the display, so the preview output matches the
                        // current screen orientation.
                        val rotation = binding.previewView.display.rotation

                        it.setTargetRotation(rotation)
                        it
                    }
                    .build()
                    .let { preview ->
                        val imageAnalysis = ImageAnalysis.Builder().build()
                        val service = cameraFragment.cameraExecutor
                        // Reading value creates the reader on first use; it is the same instance
                        // whose result callback the fragment sets.
                        val scanner = cameraFragment.cameraClient.value

                        imageAnalysis.setAnalyzer(
                            service,
                            scanner
                        )

                        try {
                            // Releases any use cases bound earlier, so a repeated bind does not
                            // fail on a camera that is already in use.
                            cameraProvider.unbindAll()
                            // Bound to the fragment's lifecycle, so the camera starts and stops
                            // with the fragment.
                            cameraProvider.bindToLifecycle(
                                cameraFragment,
                                CameraSelector.DEFAULT_BACK_CAMERA,
                                preview,
                                imageAnalysis
                            )
                            // The preview surface is attached only after a successful bind; a
                            // failure skips this step.
                            preview.setSurfaceProvider(binding.previewView.surfaceProvider)
                        } catch (e: Exception) {
                            // If no logger is configured, the failure is dropped silently.
                            LogConfig.logger?.log(Level.WARNING, "Camera can not be bound", e)
                        }
                    }
            }

        }
    }
}
