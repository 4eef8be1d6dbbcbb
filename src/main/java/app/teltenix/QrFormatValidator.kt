/*
 * Checks whether a mobile QR code starts with any of four recognised key prefixes: network,
 * company, time or customer. It reports Valid on a match and Unknown otherwise.
 */
package app.teltenix

import org.lansaria.access.key.CompanyKey
import org.lansaria.access.key.CustomerKey
import org.lansaria.access.key.NetworkKey
import org.lansaria.access.key.TimeKey
import org.lansaria.keyRequster.MobileQRCheckResult

class QrFormatValidator : QrValidator {

    override fun checkMobileQr(mobileQr: String): MobileQRCheckResult {
        // Trimming and uppercasing here make the prefix checks ignore surrounding whitespace and
        // letter case.
        val cleanedUpQr = mobileQr.trim().uppercase()
        return if (NetworkKey.isNetworkKeyPrefix(cleanedUpQr) || CompanyKey.isCompanyKeyPrefix(cleanedUpQr)
            || TimeKey.isTimeKeyPrefix(cleanedUpQr) || CustomerKey.isCustomerKeyPrefix(cleanedUpQr)
            ) {
            MobileQRCheckResult.Valid
        } else {
            MobileQRCheckResult.Unknown
        }
    }
}
