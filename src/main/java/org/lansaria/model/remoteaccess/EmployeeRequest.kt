package org.lansaria.model.remoteaccess

import serialization.JsonFieldName

/**
 * Both fields are non-null, so every employee request names a user.
 */
data class EmployeeRequest(
    @JsonFieldName("fields")
    val fields: List<String>,

    @JsonFieldName("restrict")
    val restrict: Restriction

) {
    /**
     * organizationId is nullable, so a restriction may name only the user.
     */
    data class Restriction(
        @JsonFieldName("user_id")
        val userId: String,

        @JsonFieldName("organization_id")
        val organizationId: Int?
    )
}
