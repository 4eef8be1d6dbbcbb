package org.lansaria.timeKey.webService

import com.google.gson.Gson
import okhttp3.OkHttpClient
import org.lansaria.keyRequster.qrCode.webService.Response
import org.lansaria.keyRequster.qrCode.webService.interceptor.HttpInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The time key server's calls. Keys are identified by their mobile QR and held by a phone token
 * for one application.
 */
interface TimeKeyWebService {

    @POST("/api/time_key/activate/")
    suspend fun activateKey(@Body actionOnKeyBody: ActionOnKeyBody): Response<Boolean>

    @POST("/api/time_key/confirm/")
    suspend fun confirmActivation(@Body actionOnKeyBody: ActionOnKeyBody): Response<Boolean>

    @POST("/api/time_key/deactivate/")
    suspend fun deactivateKey(@Body actionOnKeyBody: ActionOnKeyBody): Response<Boolean>

    /**
     * Moves every key of oldToken to newToken.
     */
    @POST("/api/time_key/update_token/")
    suspend fun updateTokenOnServer(@Query("old_token") oldToken: String, @Query("new_token") newToken: String): Response<Boolean>

    /**
     * The result maps the mobile QR of each key active for the token to its mobile_id, start and
     * end (seconds since the epoch).
     */
    @POST("/api/time_key/synchronize/")
    suspend fun synchronizeKeys(@Query("phone_token") token: String): Response<Map<String, Any>>

    companion object {
        // Each call builds a fresh client and service, so keep the result to reuse it.
        fun create(baseUrl: String): TimeKeyWebService {
            val client = OkHttpClient.Builder().addInterceptor(HttpInterceptor(true)).build()
            return Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(Gson()))
                .build()
                .create(TimeKeyWebService::class.java)
        }
    }
}
