package org.lansaria.keyRequster.qrCode.webService.simpleKey

import com.google.gson.annotations.SerializedName

/**
 * mobileQr is non-null, so a body cannot be built without it.
 */
class RequestSimpleKeyBody (
    @SerializedName("mobile_qr")
    val mobileQr: String
)
