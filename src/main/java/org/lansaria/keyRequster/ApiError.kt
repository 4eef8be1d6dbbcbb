/*
 * Server-result variant holding an optional numeric code and message; @Keep stops shrinking from
 * removing or renaming it.
 */
package org.lansaria.keyRequster

import androidx.annotation.Keep

@Keep
data class ApiError(
    val code: Int?,
    val message: String?
) : RequestKeyFromServerResult()
