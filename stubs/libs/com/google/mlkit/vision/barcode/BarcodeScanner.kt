// Stand-in for ML Kit's com.google.mlkit.vision.barcode.BarcodeScanner (barcode-scanning's detector
// is native Android code that cannot run here): the scanner interface this app calls.
package com.google.mlkit.vision.barcode

import com.google.android.gms.tasks.Task
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage

interface BarcodeScanner {
    /** Finds the codes in [image]. */
    fun process(image: InputImage): Task<List<Barcode>>
}
