package org.lansaria.keyRequster.qrCode.webService.interceptor

import b4.A_2
import b4.s_2
import b4.x_2

/**
 * With addHeaders true, every request passing through gets a JSON Content-Type and the Mobile ID
 * User-Agent.
 */
class HttpInterceptor(private val addHeaders: Boolean) : s_2 {

	companion object {
		const val TAG = "REST"
	}

	override fun intercept(chain: s_2.a_2): A_2 {
		var request = chain.k()
		val builder = request.b()
		if (addHeaders) {
			builder.c.a("Content-Type", "application/json")
			builder.c.a("User-Agent", "Mobile ID")
		}

		request = x_2(builder)
		request.toString()
		val response = chain.a(request)
		response.toString()

		return response
	}
}
