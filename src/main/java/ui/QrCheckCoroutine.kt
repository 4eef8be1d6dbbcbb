package ui

import app.keyrequest2.serverKeyRequestCoroutine
import kotlin.coroutines.Continuation
import org.evteno.acid.MainActivity

/**
 * Asks the key server for the key of a scanned QR code and shows the answer; the third argument
 * is the continuation slot of the compiled form, null here.
 */
class QrCheckCoroutine(
    private val activity: MainActivity,
    private val qr: String,
    @Suppress("unused") private val completion: Continuation<Unit>?
) : RequestCoroutine {

    override suspend fun run() = serverKeyRequestCoroutine(activity, qr)
}
