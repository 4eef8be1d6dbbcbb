// Device stand-in (tests only): the phone's native NV21-to-JPEG encoder behind YuvImage, which
// Robolectric does not carry. It converts the cropped NV21 pixels to RGB and compresses them with
// Bitmap.compress (use with @GraphicsMode(NATIVE)).
package camera.device

import android.graphics.Bitmap
import android.graphics.YuvImage
import java.io.OutputStream
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(YuvImage::class)
class ShadowYuvImage {
    companion object {
        /**
         * [offsets] are where the crop's first Y byte and first V byte lie in [yuv]; [strides]
         * are the Y and VU row strides.
         */
        @JvmStatic
        @Implementation
        fun nativeCompressToJpeg(
            yuv: ByteArray, format: Int, width: Int, height: Int, offsets: IntArray, strides: IntArray,
            quality: Int, stream: OutputStream, tempStorage: ByteArray,
        ): Boolean {
            val colors = IntArray(width * height)
            for (row in 0 until height) for (col in 0 until width) {
                val y = (yuv[offsets[0] + row * strides[0] + col].toInt() and 0xff) - 16
                val at = offsets[1] + (row / 2) * strides[1] + (col / 2) * 2
                val v = (yuv[at].toInt() and 0xff) - 128
                val u = (yuv[at + 1].toInt() and 0xff) - 128
                val r = (298 * y + 409 * v + 128) shr 8
                val g = (298 * y - 100 * u - 208 * v + 128) shr 8
                val b = (298 * y + 516 * u + 128) shr 8
                colors[row * width + col] = (0xff shl 24) or (r.coerceIn(0, 255) shl 16) or (g.coerceIn(0, 255) shl 8) or b.coerceIn(0, 255)
            }
            return Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.JPEG, quality, stream)
        }
    }
}
