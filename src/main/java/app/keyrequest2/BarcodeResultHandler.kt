/*
 * Resumes a waiting coroutine with the raw value of the first detected barcode, or an empty string
 * when the list is empty or the value is null.
 */
package app.keyrequest2

import kotlinx.coroutines.CancellableContinuation
import com.google.mlkit.vision.barcode.common.Barcode

class BarcodeResultHandler(private val continuation:CancellableContinuation<String>):
    (List<Barcode>?) -> Unit {

    override fun invoke(result: List<Barcode>?) {
        val barcode = result!!.firstOrNull()
        continuation.resumeWith(Result.success(barcode?.rawValue ?: ""))
    }
}
