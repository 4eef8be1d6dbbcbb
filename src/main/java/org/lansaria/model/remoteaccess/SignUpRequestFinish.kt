package org.lansaria.model.remoteaccess

import json.JsonFieldName

/**
 * consent_processing_personal_data is sent as true unless the caller passes false.
 */
internal data class SignUpRequestFinish(
    @JsonFieldName("email")
    val email: String,
    @JsonFieldName("password")
    val password: String,
    @JsonFieldName("email_token")
    val emailToken: String?,
    @JsonFieldName("consent_processing_personal_data")
    val isAcceptedPersonalData: Boolean = true
)
