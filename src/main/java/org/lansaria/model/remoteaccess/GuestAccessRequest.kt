/*
 * Gson request body that grants guest access in an organization, bounded by doors, a pass count
 * and a date range.
 */
package org.lansaria.model.remoteaccess

import com.google.gson.annotations.SerializedName

data class GuestAccessRequest(
    @SerializedName("organization_id")
    val organizationId: Int,
    @SerializedName("name")
    val name: String,
    @SerializedName("email")
    val email: String?,
    @SerializedName("description")
    val description: String?,

    @SerializedName("door_ids")
    val doorIds: List<DoorRequest.Restriction.Door>?,

    @SerializedName("generate_keypad_code")
    val generateKeypadCode: Boolean = false,

    @SerializedName("supervisor_id")
    var supervisorId: String,

    @SerializedName("passes")
    val passes: Int,

    @SerializedName("unlimited_passes")
    val unlimitedPasses: Boolean,

    @SerializedName("date_start")
    val dateStart: String,

    @SerializedName("date_end")
    val dateEnd: String

)
