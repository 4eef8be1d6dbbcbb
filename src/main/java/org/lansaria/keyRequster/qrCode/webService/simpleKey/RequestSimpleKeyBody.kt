package org.lansaria.keyRequster.qrCode.webService.simpleKey

import c3.b_2

/**
 * mobileQr is non-null, so a body cannot be built without it.
 */
class RequestSimpleKeyBody (
    @b_2("mobile_qr")
    val mobileQr: String
)
