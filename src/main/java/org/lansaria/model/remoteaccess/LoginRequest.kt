/*
 * Gson request body that carries the sign-in credentials.
 */
package org.lansaria.model.remoteaccess

import com.google.gson.annotations.SerializedName

data class LoginRequest(
    @SerializedName("login")
    val login: String,

    @SerializedName("password")
    val password: String
)
