// Stand-in for ML Kit's com.google.mlkit.vision.barcode.common.Barcode (barcode-scanning's detector
// is native Android code that cannot run here): a code found by the stand-in scanner.
package com.google.mlkit.vision.barcode.common

class Barcode(
    /** The text the code holds, as encoded. */
    val rawValue: String?,
) {
    companion object {
        const val FORMAT_QR_CODE = 256
    }
}
