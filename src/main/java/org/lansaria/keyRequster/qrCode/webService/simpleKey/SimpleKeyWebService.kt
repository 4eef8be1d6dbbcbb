/*
 * Retrofit service that posts a mobile QR value and gets back a mobile ID wrapped in the shared
 * Response envelope. create builds the service for a given base URL. It attaches an OkHttp client
 * carrying the header-adding interceptor and a Gson converter for request and reply bodies.
 */
package org.lansaria.keyRequster.qrCode.webService.simpleKey

import com.google.gson.Gson

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import retrofit2.http.Body
import retrofit2.http.POST

import org.lansaria.keyRequster.qrCode.webService.Response
import org.lansaria.keyRequster.qrCode.webService.interceptor.HttpInterceptor

interface SimpleKeyWebService {

    /**
     * The leading slash resolves the path from the host root of baseUrl, dropping any path that
     * baseUrl has. As a suspend function returning the body type, a non-2xx reply throws
     * HttpException.
     */
    @POST(value = "/api/mobile_qr/")
    suspend fun getKey(@Body bodySimple: RequestSimpleKeyBody): Response<SimpleKeyResponse>


    companion object {
        // The custom getter builds a new OkHttpClient on every read; create reads it once per
        // call.
        private val httpClient: OkHttpClient
            get() {
                val client = OkHttpClient.Builder()
                val interceptor = HttpInterceptor(true)
                client.interceptors().add(interceptor)
                return client.build()
            }

        fun create(baseUrl: String): SimpleKeyWebService {
            val builder = Retrofit.Builder()
            // Retrofit requires a base URL whose path ends in "/" and throws
            // IllegalArgumentException otherwise.
            builder.baseUrl(baseUrl)

            builder.client(httpClient)

            val gson = Gson()
            builder.addConverterFactory(GsonConverterFactory.create(gson))

            return builder.build().create(SimpleKeyWebService::class.java)
        }
    }
}
