/*
 * Gson request body naming the organization fields to return and the filter to apply, namely one
 * user's organizations.
 */
package org.lansaria.model.remoteaccess

import com.google.gson.annotations.SerializedName

internal data class OrganizationRequest(
    @SerializedName("fields") val fields: List<String>,
    @SerializedName("restrict")
    val restrict: Restriction
) {
    /**
     * Unless the caller overrides them, the defaults keep only organizations where the user has
     * the EMPLOYEE role and sort them by id in descending order.
     */
    data class Restriction(
        @SerializedName("user_id") val userId: String,
        @SerializedName("user_organization_role") val userRole: String = "EMPLOYEE",
        @SerializedName("order_by") val orderBy: String = "id",
        @SerializedName("order_direction") val orderDirection: String = "DESC"
    )
}
