package app.keyrequest2

import kotlinx.coroutines.CancellableContinuation
import p2.e_2

/**
 * A failed scan resumes with an empty string instead of an exception, the same as finding nothing.
 */
class ScanFailureListener(private val continuation:CancellableContinuation<String>): e_2 {
    override fun e(exception: Exception) {
        continuation.resumeWith(Result.success(""))
    }
}
