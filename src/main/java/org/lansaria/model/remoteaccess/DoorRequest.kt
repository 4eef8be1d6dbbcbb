package org.lansaria.model.remoteaccess

import com.google.gson.annotations.SerializedName

/**
 * The request body for getting list of doors.
 * @property fields the requested fields.
 * @property restrict the restriction object that holds the list of door ids.
 */
data class DoorRequest(
    @SerializedName("fields")
    val fields: List<String>,
    @SerializedName("restrict")
    val restrict: Restriction,
) {
    /**
     * Represents a restriction object for the door request.
     * @property deviceDoorIds the list of door ids.
     */
    data class Restriction(
        @SerializedName("device_door_ids")
        val deviceDoorIds: List<Door>,
    ) {
        /**
         * Represents a door object that holds the door id.
         * @property serialNumber the serial number of the door.
         * @property doorId the door id.
         */
        data class Door(
            @SerializedName("serial_number")
            val serialNumber: String,
            @SerializedName("door_id")
            val doorId: String,
        )
    }
}
