package org.lansaria.model.remoteaccess

import serialization.JsonFieldName

/**
 * supervisorId is the only var, so it can be set after construction. doorIds reuses DoorRequest's
 * door type and may be null.
 */
data class GuestAccessRequest(
    @JsonFieldName("organization_id")
    val organizationId: Int,
    @JsonFieldName("name")
    val name: String,
    @JsonFieldName("email")
    val email: String?,
    @JsonFieldName("description")
    val description: String?,

    @JsonFieldName("door_ids")
    val doorIds: List<DoorRequest.Restriction.Door>?,

    @JsonFieldName("generate_keypad_code")
    val generateKeypadCode: Boolean = false,

    @JsonFieldName("supervisor_id")
    var supervisorId: String,

    @JsonFieldName("passes")
    val passes: Int,

    @JsonFieldName("unlimited_passes")
    val unlimitedPasses: Boolean,

    @JsonFieldName("date_start")
    val dateStart: String,

    @JsonFieldName("date_end")
    val dateEnd: String

)
