/*
 * Resumes the waiting scan with an empty string on any failure, so a failed scan looks the same as
 * finding no barcode.
 */
package app.keyrequest2

import kotlinx.coroutines.CancellableContinuation
import com.google.android.gms.tasks.OnFailureListener

class ScanFailureListener(private val continuation:CancellableContinuation<String>): OnFailureListener {
    override fun onFailure(exception: Exception) {
        continuation.resumeWith(Result.success(""))
    }
}
