// Stand-in for ML Kit's com.google.mlkit.vision.barcode.BarcodeScanning (barcode-scanning's detector
// is native Android code that cannot run here): its scanner decodes the image's pixels with ZXing.
package com.google.mlkit.vision.barcode

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer

object BarcodeScanning {

    /** ML Kit format bits and the ZXing formats they stand for. */
    private val zxingFormats = mapOf(Barcode.FORMAT_QR_CODE to BarcodeFormat.QR_CODE)

    @JvmStatic
    fun getClient(options: BarcodeScannerOptions): BarcodeScanner = ZxingBarcodeScanner(
        zxingFormats.filterKeys { options.formats and it != 0 }
    )

    private class ZxingBarcodeScanner(private val formats: Map<Int, BarcodeFormat>) : BarcodeScanner {

        /** Reads at most one code; an image without a readable code gives an empty list (a Java list, as the kit's). */
        override fun process(image: InputImage): Task<List<Barcode>> {
            val bitmap = image.bitmapInternal
            val pixels = IntArray(bitmap.width * bitmap.height)
            bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
            val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
            val reader = MultiFormatReader().apply {
                setHints(mapOf(DecodeHintType.POSSIBLE_FORMATS to formats.values.toList(), DecodeHintType.TRY_HARDER to true))
            }
            val barcodes = try {
                val result = reader.decodeWithState(BinaryBitmap(HybridBinarizer(source)))
                arrayListOf(Barcode(result.text))
            } catch (e: ReaderException) {
                arrayListOf()
            }
            return Tasks.forResult(barcodes)
        }
    }
}
