/*
 * Possible outcomes of checking a mobile QR: unknown, valid, or key type already existing.
 */
package org.lansaria.keyRequster

enum class MobileQRCheckResult {
    Unknown,
    Valid,
    KeyTypeAlreadyExists
}
