package org.lansaria.model.remoteaccess

import json.JsonFieldName

/**
 * Represents a list of AccessGroupRule instances.
 * @property accessRules a list of AccessGroupRule instances.
 */
data class AccessGroupResponse(
    @JsonFieldName("access_rules")
    val accessRules: List<AccessGroupRule>,
) {
    /**
     * Represents an access group rule.
     * @property scheduleId the schedule id of the rule.
     * @property doorId the door id of the rule.
     * @property serialNumber the serial number of the rule.
     */
    data class AccessGroupRule(
        @JsonFieldName("schedule_id")
        val scheduleId: Int,
        @JsonFieldName("door_id")
        val doorId: String,
        @JsonFieldName("serial_number")
        val serialNumber: String,
    )
}
