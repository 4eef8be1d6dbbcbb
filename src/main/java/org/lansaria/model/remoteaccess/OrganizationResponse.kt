/*
 * Gson-mapped organization record returned for the session user, with that user's roles in it;
 * zone and description may be null.
 */
package org.lansaria.model.remoteaccess

import com.google.gson.annotations.SerializedName

internal data class OrganizationResponse(
    @SerializedName("session_user_roles")
    val userRoles: List<UserRole>,
    @SerializedName("zone_id")
    val zoneId: String?,
    @SerializedName("name")
    val name: String,
    @SerializedName("description")
    val description: String?,
    @SerializedName("id")
    val id: Int,
    @SerializedName("type")
    val type: String
) {
    /**
     * A JSON role string converts to one of these only when it matches a constant name exactly.
     */
    enum class UserRole {
        INSTALLER,
        ADMIN,
        EMPLOYEE
    }
}
