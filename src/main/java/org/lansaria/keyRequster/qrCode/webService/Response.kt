/*
 * Generic JSON reply envelope: Gson fills result with a value of type T and error with an optional
 * RequestError.
 */
package org.lansaria.keyRequster.qrCode.webService

import com.google.gson.annotations.SerializedName

class Response<T> (
	@SerializedName("result")
	var result: T,

	@SerializedName("error")
	var error: RequestError?,
)
