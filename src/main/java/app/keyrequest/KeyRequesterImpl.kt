/*
 * Requests an access key for a scanned mobile QR code. Codes the QrValidator does not report as
 * Valid are rejected before any network call. Time-key and customer-key codes go to
 * ServerKeyService, which only confirms acceptance. Other valid codes go to SimpleKeyWebService,
 * whose reply must carry a mobile id. Every outcome, including exceptions, comes back as a
 * KeyResult instead of being thrown.
 */
package app.keyrequest

import keyresult.KeyResult
import app.teltenix.QrValidator
import app.timekey.ServerKeyService
import java.util.logging.Level
import java.util.logging.Logger
import org.lansaria.access.key.CustomerKey
import org.lansaria.access.key.TimeKey
import org.lansaria.keyRequster.ApiError
import org.lansaria.keyRequster.MobileQRCheckResult
import org.lansaria.keyRequster.Rejected
import org.lansaria.keyRequster.RequestKeyFromServerResult
import org.lansaria.keyRequster.ServerError
import org.lansaria.keyRequster.Success
import org.lansaria.keyRequster.qrCode.webService.simpleKey.RequestSimpleKeyBody
import org.lansaria.keyRequster.qrCode.webService.simpleKey.SimpleKeyWebService

internal class KeyRequesterImpl(
    private val qrValidator: QrValidator,
    private val serverKeyService: ServerKeyService?,
    private val simpleKeyWebService: SimpleKeyWebService
) : KeyRequester {

    override suspend fun requestKey(mobileQr: String, logger: Logger?): KeyResult<RequestKeyFromServerResult> {
        // The normalised form is used for prefix routing and is returned in a granted result,
        // while the raw input is what gets sent to either service.
        val cleanedUpQr = mobileQr.trim().uppercase()

        val baseCheckResult = qrValidator.checkMobileQr(mobileQr)
        logger?.log(Level.INFO, "Checking mobile qr, result: UNKNOWN")

        if (baseCheckResult == MobileQRCheckResult.Valid) {
            if (cleanedUpQr.isEmpty())
                return KeyResult.Failure(Rejected)

            // Network-key and company-key codes, and any other valid code without a time or
            // customer prefix, take the simple-key path.
            return if (!TimeKey.isTimeKeyPrefix(cleanedUpQr) && !CustomerKey.isCustomerKeyPrefix(cleanedUpQr)) {
                requestSimpleKey(mobileQr, cleanedUpQr, logger)
            } else {
                requestServerKey(mobileQr, logger)
            }

        } else {
            return KeyResult.Failure(Rejected)
        }
    }

    private suspend fun requestSimpleKey(mobileQr: String, cleanedUpQr: String, logger: Logger?): KeyResult<RequestKeyFromServerResult> {
        return try {
            // The body carries the raw, untrimmed QR text.
            val result = simpleKeyWebService.getKey(RequestSimpleKeyBody(mobileQr))
            // Analyze result.
            val keyData = result.result
            val mobileId = keyData?.mobileId

            // A missing result and a result without a mobile id are treated alike; the error code
            // and message may both be null.
            if (mobileId == null) {
                logger?.log(Level.WARNING, "Mobile key can not be received: REJECTED")
                KeyResult.Failure(ApiError(result.error?.code, result.error?.message))
            } else {
                logger?.log(Level.INFO, "Mobile key received successfully")
                KeyResult.Granted(Success, cleanedUpQr, mobileId)
            }
        } catch (e: Exception) {
            logger?.log(Level.WARNING, "Mobile key can not be received: UNKNOWN")
            KeyResult.Failure(ServerError(e.message))
        }
    }

    private suspend fun requestServerKey(mobileQr: String, logger: Logger?): KeyResult<RequestKeyFromServerResult> {
        return try {
            // A null serverKeyService makes requireNotNull throw, which the catch below turns into
            // a ServerError.
            val result = requireNotNull(serverKeyService).requestKey(mobileQr)

            // A null response counts as a rejection, giving an ApiError with null code and
            // message.
            if (result?.result == true) {
                logger?.log(Level.INFO, "Mobile key received successfully")
                KeyResult.Accepted(Success)
            } else {
                logger?.log(Level.WARNING, "Mobile key can not be received: REJECTED")
                KeyResult.Failure(ApiError(result?.error?.code, result?.error?.message))
            }
        } catch (e: Exception) {
            logger?.log(Level.WARNING, "Mobile key can not be received: UNKNOWN")
            KeyResult.Failure(ServerError(e.message))
        }
    }
}
