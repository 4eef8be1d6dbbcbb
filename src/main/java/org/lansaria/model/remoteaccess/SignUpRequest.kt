package org.lansaria.model.remoteaccess

import json.JsonFieldName

/**
 * role defaults to USER; language has no default, though it may be null.
 */
data class SignUpRequest(
    @JsonFieldName("email")
    val email: String,
    @JsonFieldName("role")
    val role: String = "USER",
    @JsonFieldName("language")
    val language: String?
)
