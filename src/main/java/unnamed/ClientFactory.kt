package unnamed

import app.keyrequest2.QrCodeReader
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode

class ClientFactory(private val kind: Int) : () -> QrCodeReader {

    /**
     * Kind 0, the only kind made here, yields a QR reader.
     */
    override fun invoke(): QrCodeReader =
        when (kind) {

            // Barcode scanner restricted to QR codes
            else -> QrCodeReader(
                BarcodeScanning.getClient(
                    BarcodeScannerOptions.Builder().setBarcodeFormats(
                        Barcode.FORMAT_QR_CODE
                    ).build()
                )
            )
        }
}
