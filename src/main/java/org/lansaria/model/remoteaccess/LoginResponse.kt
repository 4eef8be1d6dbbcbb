package org.lansaria.model.remoteaccess

import serialization.JsonFieldName

/**
 * Each token has its own Long expiration, so access and refresh expire independently.
 */
data class LoginResponse(
    @JsonFieldName("access_token")
    val accessToken: String,

    @JsonFieldName("access_token_expiration")
    val accessTokenExpiration: Long,

    @JsonFieldName("refresh_token")
    val refreshToken: String,

    @JsonFieldName("refresh_token_expiration")
    val refreshTokenExpiration: Long
)
