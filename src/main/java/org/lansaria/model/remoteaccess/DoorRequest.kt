package org.lansaria.model.remoteaccess

import json.JsonFieldName

/**
 * The request body for getting list of doors.
 * @property fields the requested fields.
 * @property restrict the restriction object that holds the list of door ids.
 */
data class DoorRequest(
    @JsonFieldName("fields")
    val fields: List<String>,
    @JsonFieldName("restrict")
    val restrict: Restriction,
) {
    /**
     * Represents a restriction object for the door request.
     * @property deviceDoorIds the list of door ids.
     */
    data class Restriction(
        @JsonFieldName("device_door_ids")
        val deviceDoorIds: List<Door>,
    ) {
        /**
         * Represents a door object that holds the door id.
         * @property serialNumber the serial number of the door.
         * @property doorId the door id.
         */
        data class Door(
            @JsonFieldName("serial_number")
            val serialNumber: String,
            @JsonFieldName("door_id")
            val doorId: String,
        )
    }
}
