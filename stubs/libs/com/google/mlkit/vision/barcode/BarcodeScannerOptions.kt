// Stand-in for ML Kit's com.google.mlkit.vision.barcode.BarcodeScannerOptions (barcode-scanning's
// detector is native Android code that cannot run here): the formats a scanner looks for.
package com.google.mlkit.vision.barcode

/** [formats] is an OR of Barcode.FORMAT_ bits. */
class BarcodeScannerOptions private constructor(val formats: Int) {

    class Builder {
        private var formats = 0

        fun setBarcodeFormats(format: Int, vararg moreFormats: Int) = apply {
            formats = moreFormats.fold(format) { all, it -> all or it }
        }

        fun build() = BarcodeScannerOptions(formats)
    }
}
