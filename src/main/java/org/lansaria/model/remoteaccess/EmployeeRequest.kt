/*
 * Gson request body listing the employee fields to fetch, filtered by a restriction.
 */
package org.lansaria.model.remoteaccess

import com.google.gson.annotations.SerializedName

data class EmployeeRequest(
    @SerializedName("fields")
    val fields: List<String>,

    @SerializedName("restrict")
    val restrict: Restriction

) {
    data class Restriction(
        @SerializedName("user_id")
        val userId: String,

        @SerializedName("organization_id")
        val organizationId: Int?
    )
}
