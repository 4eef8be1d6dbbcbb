package org.lansaria.keyRequster.qrCode.webService.simpleKey

import com.google.gson.annotations.SerializedName

/**
 * Holds only mobileId, declared non-null and mutable.
 */
class SimpleKeyResponse(
	@SerializedName("mobile_id")
	var mobileId: String,
)
