/*
 * OkHttp interceptor that rebuilds each request and passes it down the chain. When addHeaders is
 * true it first adds a JSON Content-Type and a fixed User-Agent; when it is false, the copy goes
 * through unchanged.
 */
package org.lansaria.keyRequster.qrCode.webService.interceptor

import okhttp3.Interceptor
import okhttp3.Response

class HttpInterceptor(private val addHeaders: Boolean) : Interceptor {

	companion object {
		const val TAG = "REST"
	}

	override fun intercept(chain: Interceptor.Chain): Response {
		var request = chain.request()
		val builder = request.newBuilder()
		if (addHeaders) {
			// addHeader appends rather than replaces, so a header of the same name that is already
			// on the request stays alongside it.
			builder.addHeader("Content-Type", "application/json")
			builder.addHeader("User-Agent", "Mobile ID")
		}

		request = builder.build()
		return chain.proceed(request)
	}
}
