/*
 * Gson-mapped door-open result; every field is nullable, so missing keys stay null.
 */
package org.lansaria.model.remoteaccess

import com.google.gson.annotations.SerializedName

data class OpenDoorResponse(
    @SerializedName("code")
    val code: Int?,

    @SerializedName("serial_number")
    val deviceSerial: String?,

    @SerializedName("door_serial")
    val doorSerial: String?
)
