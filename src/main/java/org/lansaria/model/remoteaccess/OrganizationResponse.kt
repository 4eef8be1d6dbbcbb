package org.lansaria.model.remoteaccess

import json.JsonFieldName

/**
 * zoneId and description may be null; every other field is declared non-null.
 */
internal data class OrganizationResponse(
    @JsonFieldName("session_user_roles")
    val userRoles: List<UserRole>,
    @JsonFieldName("zone_id")
    val zoneId: String?,
    @JsonFieldName("name")
    val name: String,
    @JsonFieldName("description")
    val description: String?,
    @JsonFieldName("id")
    val id: Int,
    @JsonFieldName("type")
    val type: String
) {
    enum class UserRole {
        INSTALLER,
        ADMIN,
        EMPLOYEE
    }
}
