/*
 * Error object that Gson fills from the JSON fields code, message and errors. Because it extends
 * Exception it can also be thrown, with message overriding Exception.message.
 */
package org.lansaria.keyRequster.qrCode.webService

import com.google.gson.annotations.SerializedName

class RequestError (
    @SerializedName("code")
    var code: Int? = null,

    @SerializedName("message")
    override var message: String? = null,

    @SerializedName("errors")
    var errors: List<String>? = null,

    ) : Exception()
