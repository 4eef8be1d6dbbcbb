/*
 * Gson-mapped employee record with access group, organization and a permission list.
 */
package org.lansaria.model.remoteaccess

import com.google.gson.annotations.SerializedName

data class EmployeeResponse(
    @SerializedName("email")
    val email: String?,

    @SerializedName("current_access_group_id")
    val currentAccessGroupId: Int,

    @SerializedName("permissions")
    val permissions: List<Permissions>,

    @SerializedName("organization_id")
    val organizationId: Int,

    @SerializedName("id")
    val id: String
){
    /**
     * Gson matches JSON values to these names exactly, and unknown values become null list
     * entries.
     */
    enum class Permissions{

        DOORS,

        GUESTS
    }
}
