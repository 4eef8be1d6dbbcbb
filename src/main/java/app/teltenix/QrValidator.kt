/*
 * Classifies a scanned mobile QR code string as a MobileQRCheckResult.
 */
package app.teltenix

import org.lansaria.keyRequster.MobileQRCheckResult

interface QrValidator {
    fun checkMobileQr(mobileQr: String): MobileQRCheckResult
}
