package org.lansaria.model.remoteaccess

import com.google.gson.annotations.SerializedName

/**
 * Represents a list of AccessGroupRule instances.
 * @property accessRules a list of AccessGroupRule instances.
 */
data class AccessGroupResponse(
    @SerializedName("access_rules")
    val accessRules: List<AccessGroupRule>,
) {
    /**
     * Represents an access group rule.
     * @property scheduleId the schedule id of the rule.
     * @property doorId the door id of the rule.
     * @property serialNumber the serial number of the rule.
     */
    data class AccessGroupRule(
        @SerializedName("schedule_id")
        val scheduleId: Int,
        @SerializedName("door_id")
        val doorId: String,
        @SerializedName("serial_number")
        val serialNumber: String,
    )
}
