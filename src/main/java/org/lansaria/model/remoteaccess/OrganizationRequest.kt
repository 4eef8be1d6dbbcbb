package org.lansaria.model.remoteaccess

import json.JsonFieldName

internal data class OrganizationRequest(
    @JsonFieldName("fields") val fields: List<String>,
    @JsonFieldName("restrict")
    val restrict: Restriction
) {
    /**
     * Only userId must be given; by default results are limited to the EMPLOYEE role and sorted by
     * id, descending.
     */
    data class Restriction(
        @JsonFieldName("user_id") val userId: String,
        @JsonFieldName("user_organization_role") val userRole: String = "EMPLOYEE",
        @JsonFieldName("order_by") val orderBy: String = "id",
        @JsonFieldName("order_direction") val orderDirection: String = "DESC"
    )
}
