/*
 * Gson bodies for password handling: Reset carries only an email, and Change pairs a token with
 * the new password.
 */
package org.lansaria.model.remoteaccess

import com.google.gson.annotations.SerializedName

internal sealed class UserChangePassword {
    data class Reset(
        @SerializedName("email")
        val email: String
    )

    data class Change(
        @SerializedName("token")
        val token: String,
        @SerializedName("password")
        val password: String
    )
}
