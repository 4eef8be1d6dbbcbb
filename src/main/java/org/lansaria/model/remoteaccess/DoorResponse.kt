package org.lansaria.model.remoteaccess

import com.google.gson.annotations.SerializedName

/**
 * Represent one door.
 * @property doorId the id of the door.
 * @property name the name of the door.
 * @property serialNumber the serial number of the door.
 * @property type the type of the door.
 */
data class DoorResponse(
    @SerializedName("door_id")
    val doorId: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("serial_number")
    val serialNumber: String,
    @SerializedName("type")
    val type: String,
)
