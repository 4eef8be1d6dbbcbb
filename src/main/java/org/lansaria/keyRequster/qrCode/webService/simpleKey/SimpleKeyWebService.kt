package org.lansaria.keyRequster.qrCode.webService.simpleKey

import b3.f_2

import b4.v_2

import java.util.Objects

import m5.A_2

import o5.a_2
import o5.o_2

import org.lansaria.keyRequster.qrCode.webService.Response
import org.lansaria.keyRequster.qrCode.webService.interceptor.HttpInterceptor

interface SimpleKeyWebService {

    @o_2(value = "/api/mobile_qr/")
    suspend fun getKey(@a_2 bodySimple: RequestSimpleKeyBody): Response<SimpleKeyResponse>


    companion object {
        // A getter without a backing field, so each access builds a new client and interceptor.
        private val httpClient: v_2
            get() {
                val client = v_2.a_2()
                val loggingInterceptor = HttpInterceptor(true)
                client.c.add(loggingInterceptor)
                return v_2(client)
            }

        // Each call builds a fresh client and service, so keep the result to reuse it.
        fun create(baseUrl: String): SimpleKeyWebService {
            val builder = A_2.b_2()
            builder.b(baseUrl)

            val client = httpClient
            Objects.requireNonNull(client, "client == null")
            builder.b = client

            val gson = f_2()
            builder.a(n5.a_2(gson))

            return builder.c().b(SimpleKeyWebService::class.java)
        }
    }
}
