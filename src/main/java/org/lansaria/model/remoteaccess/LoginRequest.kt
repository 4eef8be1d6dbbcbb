package org.lansaria.model.remoteaccess

import serialization.JsonFieldName

/**
 * Serialized with the keys login and password; neither may be null.
 */
data class LoginRequest(
    @JsonFieldName("login")
    val login: String,

    @JsonFieldName("password")
    val password: String
)
