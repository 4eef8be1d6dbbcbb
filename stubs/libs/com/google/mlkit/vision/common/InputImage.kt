// Stand-in for ML Kit's com.google.mlkit.vision.common.InputImage (barcode-scanning's detector is
// native Android code that cannot run here): an image given as a bitmap, as the stand-in scanner reads it.
package com.google.mlkit.vision.common

import android.graphics.Bitmap

class InputImage private constructor(
    /** The pixels the scanner reads. */
    val bitmapInternal: Bitmap,
    /** Clockwise turn of the picture; QR codes read the same at any turn, so the scanner ignores it. */
    val rotationDegrees: Int,
) {
    val width: Int get() = bitmapInternal.width
    val height: Int get() = bitmapInternal.height

    companion object {
        @JvmStatic
        fun fromBitmap(bitmap: Bitmap, rotationDegrees: Int) = InputImage(bitmap, rotationDegrees)
    }
}
