package org.lansaria.model.remoteaccess

import serialization.JsonFieldName

/**
 * email is the only nullable field; organizationId is required here, unlike in
 * EmployeeRequest.Restriction.
 */
data class EmployeeResponse(
    @JsonFieldName("email")
    val email: String?,

    @JsonFieldName("current_access_group_id")
    val currentAccessGroupId: Int,

    @JsonFieldName("permissions")
    val permissions: List<Permissions>,

    @JsonFieldName("organization_id")
    val organizationId: Int,

    @JsonFieldName("id")
    val id: String
){
    enum class Permissions{

        DOORS,

        GUESTS
    }
}
