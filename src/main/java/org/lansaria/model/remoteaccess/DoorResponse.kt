package org.lansaria.model.remoteaccess

import json.JsonFieldName

/**
 * Represent one door.
 * @property doorId the id of the door.
 * @property name the name of the door.
 * @property serialNumber the serial number of the door.
 * @property type the type of the door.
 */
data class DoorResponse(
    @JsonFieldName("door_id")
    val doorId: String,
    @JsonFieldName("name")
    val name: String,
    @JsonFieldName("serial_number")
    val serialNumber: String,
    @JsonFieldName("type")
    val type: String,
)
