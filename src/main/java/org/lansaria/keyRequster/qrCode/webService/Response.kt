package org.lansaria.keyRequster.qrCode.webService

import c3.b_2

/**
 * Pairs a result of type T with an error that may be null.
 */
class Response<T> (
	@b_2("result")
	var result: T,

	@b_2("error")
	var error: RequestError?,
)
