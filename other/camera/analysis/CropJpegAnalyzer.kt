/*
 * Processes one camera frame for QR scanning and settles the completer. If the analyzer is active,
 * the frame is wrapped with fresh image info, a centred square is cut out and compressed to JPEG,
 * then decoded to a bitmap for the reader's barcode detection. Afterwards the proxy is closed and
 * the future completes with null. If the analyzer is inactive, the future fails instead.
 */
package camera.analysis

import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.YuvImage
import androidx.camera.core.ImageProxy
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.core.os.OperationCanceledException
import app.keyrequest2.QrCodeReader
import com.google.mlkit.vision.common.InputImage
import kotlinx.coroutines.runBlocking
import java.io.ByteArrayOutputStream
import kotlin.math.min

class CropJpegAnalyzer(
    private val analyzer: ImageAnalyzerBase,
    private val image: ImageProxy,
    private val matrix: Matrix,
    private val proxy: ImageProxy,
    private val cropRect: Rect,
    private val observer: CameraPreviewObserver,
    private val completer: CallbackToFutureAdapter.Completer<Void?>,
) : Runnable {
    override fun run() {
        if (analyzer.active) {
            val imageInfo = image.imageInfo
            val imageData =
                ProcessingImageInfo(
                    imageInfo.tagBundle,
                    imageInfo.timestamp,
                    if (analyzer.ignoreRotation) {
                        // With ignoreRotation set, the frame is reported as upright, regardless of
                        // the target rotation.
                        0
                    } else {
                        analyzer.targetRotation
                    },
                    matrix,
                )
            val analysisProxy = ProcessingImageProxy(proxy, null, imageData)
            val reader = observer.reader as QrCodeReader

            if (!cropRect.isEmpty) {
                analysisProxy.setCropRect(cropRect)
            }

            val img = analysisProxy.image
            if (img != null) {
                val width = img.width
                val height = img.height
                // The division happens first, so for 640x480 the side is 480/100*90 = 360, and any
                // frame under 100 pixels on its short side gives 0.
                val size = (min(width, height) / 100 * 90)
                // Centres the square: for 640x480 and a side of 360 the rect is (140, 60, 500,
                // 420).
                val left = width / 2 - (size / 2)
                val top = height / 2 - (size / 2)
                val right = width / 2 + (size / 2)
                val bottom = height / 2 + (size / 2)

                val rect = Rect(left, top, right, bottom)

                val yPlaneBuffer = img.planes[0].buffer
                // The buffer handed over as NV21 is the Y plane's remaining bytes followed by
                // plane 2's remaining bytes; plane 1 is not read.
                val vPlaneBuffer = img.planes[2].buffer

                // Copy the data into a byte array
                val yPlaneBytes = ByteArray(yPlaneBuffer.remaining())
                val vPlaneBytes = ByteArray(vPlaneBuffer.remaining())
                yPlaneBuffer.get(yPlaneBytes)
                vPlaneBuffer.get(vPlaneBytes)

                val byteArray = ByteArray(yPlaneBytes.size + vPlaneBytes.size)
                System.arraycopy(yPlaneBytes, 0, byteArray, 0, yPlaneBytes.size)
                System.arraycopy(vPlaneBytes, 0, byteArray, yPlaneBytes.size, vPlaneBytes.size)

                // Create a YuvImage
                val yuvImage = YuvImage(byteArray, ImageFormat.NV21, img.width, img.height, null)

                // Compress the YUV image to a JPEG byte array
                val outputStream = ByteArrayOutputStream()
                // Only the centred rect is encoded, at JPEG quality 50.
                yuvImage.compressToJpeg(rect, 50, outputStream)
                val imageInByte = outputStream.toByteArray()

                try {
                    // Convert the byte array to a Bitmap
                    val bitmap = BitmapFactory.decodeByteArray(imageInByte, 0, imageInByte.size)
                    // The rotation computed above goes with the bitmap so detection accounts for
                    // orientation.
                    val inputImage = InputImage.fromBitmap(bitmap, imageData.rotationDegrees)

                    // runBlocking holds this executor thread until detection returns, then the
                    // results go to onResult.
                    val barcodes = runBlocking { reader.detectBarcodes(inputImage) }
                    reader.onResult(barcodes)
                } catch (e: Exception) {
                    // A frame that can't be decoded or scanned gives no result; it is still closed below.
                }
            }
            // Close and completion run whether the image was null or the scan threw inside the
            // try.
            analysisProxy.close()
            completer.set(null)
        } else {
            // An inactive analyzer fails the future with OperationCanceledException rather than
            // completing it.
            completer.setException(
                OperationCanceledException(
                    "ImageAnalysis is detached",
                ),
            )
        }
    }
}
