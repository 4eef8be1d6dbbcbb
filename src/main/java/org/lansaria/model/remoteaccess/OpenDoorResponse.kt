package org.lansaria.model.remoteaccess

import serialization.JsonFieldName

/**
 * Every field is nullable; deviceSerial maps to the JSON key serial_number.
 */
data class OpenDoorResponse(
    @JsonFieldName("code")
    val code: Int?,

    @JsonFieldName("serial_number")
    val deviceSerial: String?,

    @JsonFieldName("door_serial")
    val doorSerial: String?
)
