package app.keyrequest

import java.util.logging.Logger
import keyresult.KeyResult
import org.lansaria.keyRequster.RequestKeyFromServerResult

/**
 * Turns a mobile QR code into a key through a key server.
 */
interface KeyRequester {
    suspend fun requestKey(mobileQr: String, logger: Logger?): KeyResult<RequestKeyFromServerResult>
}

typealias KeyRequestFromServer = KeyRequester
