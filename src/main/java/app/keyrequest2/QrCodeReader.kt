package app.keyrequest2

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.YuvImage
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.TaskExecutors
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.common.MlKitException
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import java.io.ByteArrayOutputStream
import kotlin.math.min
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine

class QrCodeReader(val scanner: BarcodeScanner) : ImageAnalysis.Analyzer {
    /**
     * Does nothing until a caller assigns a handler.
     */
    var onResult: (String) -> Unit  = NoOpStringConsumer()

    /**
     * The shorter side is divided by a whole factor of about 300. For example, 1200x900 gives
     * factor 3 and 400x300, while 1000x700 gives factor 2 and 500x300, so the ratio is only
     * approximate. A bitmap under 300 on either side is returned unchanged.
     */
    private fun scaleBitmap(bitmap: Bitmap): Bitmap {
        val minimumSize = 300
        if (bitmap.width >= minimumSize && bitmap.height >= minimumSize) {
            return if ( bitmap.width > bitmap.height) {
                Bitmap.createScaledBitmap(
                    bitmap,
                    bitmap.width / (bitmap.height / minimumSize),
                    minimumSize, false)
            }else{
                Bitmap.createScaledBitmap(
                    bitmap,
                    minimumSize,
                    bitmap.height / (bitmap.width / minimumSize),
                    false)
            }
        }else{
            return bitmap
        }
    }
    /**
     * Turns the task callbacks into a suspend call that resumes with the first barcode's text, or
     * with an empty string when nothing is found or the scan fails.
     */
    suspend fun detectBarcodes(inputImage: InputImage): String = suspendCancellableCoroutine {
         continuation ->
        // run the scanner unless the image is too small
        val task = synchronized(scanner) {
            if (inputImage.width >= 32 && inputImage.height >= 32) {
                scanner.process(inputImage)
            } else {
                Tasks.forException(MlKitException("InputImage width and height should be at least 32!", 3))
            }
        }

        val resultHandler = BarcodeResultHandler(continuation)
        task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, ResultListener(resultHandler))
        task.addOnFailureListener(ScanFailureListener(continuation))
    }

    suspend fun readQrCode(inputBitmap: Bitmap): String {
        try {
            val bitmap = scaleBitmap(inputBitmap) // this should reduce computation later in the process
            val oldWidth: Int = bitmap.width
            val oldHeight: Int = bitmap.height

            // raise the contrast of every pixel; without a bitmap config the scaled bitmap is scanned as is
            val maxBrightnessBitmap = bitmap.config?.let { Bitmap.createBitmap(oldWidth, oldHeight, it) }
            val d = 100.0
            // (200 / 100)^2 = 4, so each channel's distance from mid-grey is multiplied by 4.
            val contrastValue = Math.pow((d + d) / d, 2.0)
            // getPixel and setPixel run once per pixel, so the cost grows with width times height.
            // That is why the bitmap is scaled first.
            for (i in 0 until oldWidth) {
                for (j in 0 until oldHeight) {

                    val px: Int = bitmap.getPixel(i, j)

                    // Alpha is kept as it is.
                    val alphaValue = Color.alpha(px)

                    var redValue = Color.red(px).toDouble() /255
                    // For example, red 160 gives 0.627, then (0.627 - 0.5) * 4 + 0.5 = 1.01, times
                    // 255 = 257, which is clamped to 255.
                    redValue = (((redValue - 0.5) * contrastValue) + 0.5)
                    redValue *= 255
                    var intRedValue = redValue.toInt()
                    // Keeps the result within the 0..255 range of a colour channel.
                    intRedValue = if (intRedValue < 0) 0 else if (intRedValue > 255) 255 else intRedValue

                    var greenValue = Color.green(px).toDouble()/255
                    greenValue = (((greenValue - 0.5) * contrastValue) + 0.5)
                    greenValue *= 255
                    var intGreenValue = greenValue.toInt()
                    intGreenValue = if (intGreenValue < 0) 0 else if (intGreenValue > 255) 255 else intGreenValue


                    var blueValue = Color.blue(px).toDouble()/255
                    blueValue = (((blueValue - 0.5) * contrastValue) + 0.5)
                    blueValue *= 255
                    var intBlueValue = blueValue.toInt()
                    intBlueValue = if (intBlueValue < 0) 0 else if (intBlueValue > 255) 255 else intBlueValue

                    maxBrightnessBitmap?.setPixel(
                        i,
                        j,
                        Color.argb(
                            alphaValue,
                            intRedValue,
                            intGreenValue,
                            intBlueValue
                        )
                    )
                }
            }

            val qrCodeString = detectBarcodes(InputImage.fromBitmap(maxBrightnessBitmap ?: bitmap, 0))

            // Clean up
            inputBitmap.recycle()
            // The caller's bitmap is recycled as well, so it must not be used after a successful
            // read.
            bitmap.recycle()
            maxBrightnessBitmap?.recycle()

            return qrCodeString
        }catch (e: CancellationException){
            throw e
        }catch (e: Exception){
        }
        // Any other exception during scaling, filtering or detection returns an empty string, the
        // same as when no code is found; a cancelled read stays cancelled.
        return ""
    }

    /**
     * Takes one camera frame: the centred square of 90% of the short side, read as NV21 from the
     * Y and V planes, is encoded as JPEG quality 50 and scanned; the text (or "") goes to onResult
     * and the frame is closed.
     */
    override fun analyze(image: ImageProxy) {
        val width = image.width
        val height = image.height
        // For 640x480: 480/100=4, 4*90=360, giving Rect(140, 60, 500, 420).
        val size = (min(width, height) / 100 * 90)
        val rect = Rect(width / 2 - (size / 2), height / 2 - (size / 2), width / 2 + (size / 2), height / 2 + (size / 2))

        val yPlaneBuffer = image.planes[0].buffer
        val vPlaneBuffer = image.planes[2].buffer
        val yPlaneBytes = ByteArray(yPlaneBuffer.remaining())
        val vPlaneBytes = ByteArray(vPlaneBuffer.remaining())
        yPlaneBuffer.get(yPlaneBytes)
        vPlaneBuffer.get(vPlaneBytes)
        // The Y bytes followed by the V plane bytes (V and U interleaved) read as NV21.
        val byteArray = yPlaneBytes + vPlaneBytes

        try {
            val outputStream = ByteArrayOutputStream()
            YuvImage(byteArray, ImageFormat.NV21, width, height, null).compressToJpeg(rect, 50, outputStream)
            val imageInByte = outputStream.toByteArray()
            val bitmap = BitmapFactory.decodeByteArray(imageInByte, 0, imageInByte.size)
            val inputImage = InputImage.fromBitmap(bitmap, image.imageInfo.rotationDegrees)

            // Blocks the analysis thread until detection returns, so the frame stays open until then.
            onResult(runBlocking { detectBarcodes(inputImage) })
        } catch (e: Exception) {
            // A frame that can't be encoded, decoded or scanned gives no result; it is still closed.
        }
        image.close()
    }

    /**
     * Passes the task's success result to BarcodeResultHandler, which expects a list of Barcode or
     * null.
     */
    class ResultListener(private val handler: BarcodeResultHandler): OnSuccessListener<List<Barcode>> {
        override fun onSuccess(result: List<Barcode>?) {

            handler.invoke(result)
        }
    }


}
