package app.keyrequest2

import kotlinx.coroutines.CancellableContinuation
import q3.a_2

class BarcodeResultHandler(private val continuation:CancellableContinuation<String>):
    (List<a_2>?) -> Unit {

    /**
     * Only the first barcode counts. An empty list resumes with an empty string.
     */
    override fun invoke(result: List<a_2>?) {
        val barcode = result!!.firstOrNull()
        continuation.resumeWith(Result.success(barcode?.a?.e() ?: ""))
    }
}
