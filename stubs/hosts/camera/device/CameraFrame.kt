// Device stand-in (tests only): a back-camera frame as CameraX hands it to an ImageAnalysis
// analyzer, made from a picture, since Robolectric has no camera.
package camera.device

import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Rect
import android.media.Image
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import androidx.camera.core.impl.TagBundle
import androidx.camera.core.impl.utils.ExifData
import java.nio.ByteBuffer

/**
 * A YUV_420_888 frame of [picture] (even width and height) laid out as phone cameras do: a full
 * Y plane, and U and V planes with pixel stride 2 over one interleaved chroma buffer, so that the
 * Y plane followed by the V plane (V, U, V, U...) reads as NV21.
 */
class CameraFrame(picture: Bitmap, private val rotation: Int = 0) : ImageProxy {
    private val frameWidth = picture.width
    private val frameHeight = picture.height
    private var crop = Rect(0, 0, frameWidth, frameHeight)
    private val planeProxies: Array<ImageProxy.PlaneProxy>

    /** Set once the analyzer has given the frame back. */
    var closed = false
        private set

    init {
        val y = ByteArray(frameWidth * frameHeight)
        // Chroma of each 2x2 block, V first: V0 U0 V1 U1 ...
        val vu = ByteArray(frameWidth * frameHeight / 2)
        for (row in 0 until frameHeight) for (col in 0 until frameWidth) {
            val c = picture.getPixel(col, row)
            val r = (c shr 16) and 0xff
            val g = (c shr 8) and 0xff
            val b = c and 0xff
            y[row * frameWidth + col] = (((66 * r + 129 * g + 25 * b + 128) shr 8) + 16).toByte()
            if (row % 2 == 0 && col % 2 == 0) {
                val at = (row / 2) * frameWidth + col
                vu[at] = (((112 * r - 94 * g - 18 * b + 128) shr 8) + 128).toByte()
                vu[at + 1] = (((-38 * r - 74 * g + 112 * b + 128) shr 8) + 128).toByte()
            }
        }
        planeProxies = arrayOf(
            Plane(ByteBuffer.wrap(y), frameWidth, 1),
            Plane(ByteBuffer.wrap(vu, 1, vu.size - 1).slice(), frameWidth, 2),
            Plane(ByteBuffer.wrap(vu), frameWidth, 2),
        )
    }

    private class Plane(private val data: ByteBuffer, private val row: Int, private val pixel: Int) : ImageProxy.PlaneProxy {
        override fun getRowStride() = row
        override fun getPixelStride() = pixel
        override fun getBuffer(): ByteBuffer = data
    }

    override fun close() {
        closed = true
    }

    override fun getCropRect() = crop
    override fun setCropRect(rect: Rect?) {
        crop = rect ?: Rect(0, 0, frameWidth, frameHeight)
    }
    override fun getFormat() = ImageFormat.YUV_420_888
    override fun getHeight() = frameHeight
    override fun getWidth() = frameWidth
    override fun getPlanes() = planeProxies
    override fun getImage(): Image? = null

    override fun getImageInfo(): ImageInfo = object : ImageInfo {
        override fun getTagBundle(): TagBundle = TagBundle.emptyBundle()
        override fun getTimestamp() = 0L
        override fun getRotationDegrees() = rotation
        override fun getSensorToBufferTransformMatrix() = Matrix()
        // A camera frame carries no Exif data.
        override fun populateExifData(exifBuilder: ExifData.Builder) {}
    }
}
