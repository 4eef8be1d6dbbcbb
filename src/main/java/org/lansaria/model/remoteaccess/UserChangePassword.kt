package org.lansaria.model.remoteaccess

import json.JsonFieldName

/**
 * Reset sends only the email, while Change carries a token with the new password.
 */
internal sealed class UserChangePassword {
    data class Reset(
        @JsonFieldName("email")
        val email: String
    )

    data class Change(
        @JsonFieldName("token")
        val token: String,
        @JsonFieldName("password")
        val password: String
    )
}
