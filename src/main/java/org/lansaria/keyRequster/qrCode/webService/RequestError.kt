package org.lansaria.keyRequster.qrCode.webService

import c3.b_2

/**
 * Extends Exception so it can be thrown; message overrides Throwable.message and every field
 * defaults to null.
 */
class RequestError (
    @b_2("code")
    var code: Int? = null,

    @b_2("message")
    override var message: String? = null,

    @b_2("errors")
    var errors: List<String>? = null,

    ) : Exception()
