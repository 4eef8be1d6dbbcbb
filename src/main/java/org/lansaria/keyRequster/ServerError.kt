/*
 * Server-result variant carrying only an optional error message, kept from shrinking by @Keep.
 */
package org.lansaria.keyRequster

import androidx.annotation.Keep

@Keep
data class ServerError(val message: String?) : RequestKeyFromServerResult()
