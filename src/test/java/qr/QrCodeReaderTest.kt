package qr

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import unnamed.ClientFactory

/** A white picture of [width]x[height] with [text] as a QR code in its middle (none when null). */
fun qrPicture(text: String?, width: Int = 640, height: Int = 480): Bitmap {
    val picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    picture.eraseColor(Color.WHITE)
    if (text != null) {
        val side = minOf(width, height) * 2 / 3
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side)
        for (x in 0 until side) for (y in 0 until side) {
            if (matrix[x, y]) picture.setPixel((width - side) / 2 + x, (height - side) / 2 + y, Color.BLACK)
        }
    }
    return picture
}

/**
 * Runs [block] off the main thread, as the camera executor does, while the main looper delivers
 * the scanner's task listeners and what the block posts to the main thread.
 */
fun <T> offMainThread(block: () -> T): T {
    val result = CompletableFuture.supplyAsync(block)
    while (!result.isDone) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
    // What the block posted to the main thread as it ended.
    shadowOf(Looper.getMainLooper()).idle()
    return result.get()
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class QrCodeReaderTest {

    /** EvteNo starts Koin for each test's application. */
    @After
    fun stop() = stopKoin()

    /** The reader the camera fragment makes: ML Kit's QR-only scanner. */
    private fun reader() = ClientFactory(0).invoke()

    @Test
    fun readQrCodeReadsAPictureAndGivesEmptyWithoutACode() {
        assertEquals("KEY-1234-ABCD", offMainThread { runBlocking { reader().readQrCode(qrPicture("KEY-1234-ABCD", 900, 1200)) } })
        assertEquals("", offMainThread { runBlocking { reader().readQrCode(qrPicture(null)) } })
    }

    @Test
    fun aFailedScanGivesEmpty() {
        // A recycled picture fails in scaling.
        val picture = qrPicture("KEY-1234-ABCD").apply { recycle() }
        assertEquals("", offMainThread { runBlocking { reader().readQrCode(picture) } })
    }
}
