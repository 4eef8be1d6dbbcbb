/*
 * Gson-mapped sign-in result holding an access token and a refresh token, each with its own
 * expiration value.
 */
package org.lansaria.model.remoteaccess

import com.google.gson.annotations.SerializedName

data class LoginResponse(
    @SerializedName("access_token")
    val accessToken: String,

    @SerializedName("access_token_expiration")
    val accessTokenExpiration: Long,

    @SerializedName("refresh_token")
    val refreshToken: String,

    @SerializedName("refresh_token_expiration")
    val refreshTokenExpiration: Long
)
