package org.lansaria.keyRequster.qrCode.webService.simpleKey

import c3.b_2

/**
 * Holds only mobileId, declared non-null and mutable.
 */
class SimpleKeyResponse(
	@b_2("mobile_id")
	var mobileId: String,
)
