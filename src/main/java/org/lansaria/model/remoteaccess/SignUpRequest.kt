/*
 * Gson body that starts sign-up by email; the role defaults to USER and the language may be null.
 */
package org.lansaria.model.remoteaccess

import com.google.gson.annotations.SerializedName

data class SignUpRequest(
    @SerializedName("email")
    val email: String,
    @SerializedName("role")
    val role: String = "USER",
    @SerializedName("language")
    val language: String?
)
