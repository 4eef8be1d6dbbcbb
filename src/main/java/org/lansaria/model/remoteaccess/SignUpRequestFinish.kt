/*
 * Gson body that completes sign-up with the chosen password and the email token; consent to
 * personal-data processing is sent as true unless overridden.
 */
package org.lansaria.model.remoteaccess

import com.google.gson.annotations.SerializedName

internal data class SignUpRequestFinish(
    @SerializedName("email")
    val email: String,
    @SerializedName("password")
    val password: String,
    @SerializedName("email_token")
    val emailToken: String?,
    @SerializedName("consent_processing_personal_data")
    val isAcceptedPersonalData: Boolean = true
)
