package org.lansaria.model.protection

import androidx.annotation.Keep
import c3.b_2

class PeriodicAuth {
    data class MobileLabel(
        @b_2("ml_encrypted") val mobileId: String,
        @b_2("status") val status: MLStatus
    )

    /**
     * auth_key may be null here but is required in Response; sequence_number is unsigned here and
     * signed there.
     */
    data class Request
    private constructor(
        @b_2("sequence_number") val sequenceNumber: ULong,
        @b_2("app_info") val applicationInformation: String,
        @b_2("auth_key") val authorizationKey: String?,
        @b_2("mlabels_info") val mobileLabelsInfo: List<MobileLabel>
    )

    /**
     * Keep stops code shrinking from removing or renaming this class.
     */
    @Keep
    data class Response(
        @b_2("sequence_number") val sequenceNumber: Long,
        @b_2("auth_key") val authorizationKey: String,
        @b_2("auth_key_ttl") val authorizationKeyTTL: Int,
        @b_2("mlabels_info") val mobileLabelsInfo: List<MobileLabel>
    )
}
