/*
 * Holds the Gson-mapped JSON bodies for periodic authorization: a request sends a sequence number,
 * app info, an optional key and label statuses, and a response returns a key, its lifetime and
 * updated labels.
 */
package org.lansaria.model.protection

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

class PeriodicAuth {
    data class MobileLabel(
        @SerializedName("ml_encrypted") val mobileId: String,
        @SerializedName("status") val status: MLStatus
    )

    data class Request
    /**
     * Private, so only code inside this class can build a Request; here the key may be null.
     */
    private constructor(
        @SerializedName("sequence_number") val sequenceNumber: ULong,
        @SerializedName("app_info") val applicationInformation: String,
        @SerializedName("auth_key") val authorizationKey: String?,
        @SerializedName("mlabels_info") val mobileLabelsInfo: List<MobileLabel>
    )

    @Keep
    data class Response(
        @SerializedName("sequence_number") val sequenceNumber: Long,
        @SerializedName("auth_key") val authorizationKey: String,
        @SerializedName("auth_key_ttl") val authorizationKeyTTL: Int,
        @SerializedName("mlabels_info") val mobileLabelsInfo: List<MobileLabel>
    )
}
