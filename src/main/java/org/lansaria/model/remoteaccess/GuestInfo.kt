package org.lansaria.model.remoteaccess

import json.JsonFieldName
import java.util.UUID

data class GuestInfo(
    @JsonFieldName("id")
    val id: UUID = UUID.randomUUID(),

    @JsonFieldName("name")
    val name: String,

    @JsonFieldName("doors")
    val doors: List<DoorRequest.Restriction.Door>?,

    @JsonFieldName("user_id")
    val userID: String,

    @JsonFieldName("start_date_str")
    val startDateStr: String,

    @JsonFieldName("end_date_str")
    val endDateStr: String,

    @JsonFieldName("comment")
    val comment: String?,

    @JsonFieldName("email")
    val email: String?,

    @JsonFieldName("access_counter")
    val accessCounter: Int,

    @JsonFieldName("is_unlimited")
    val isUnlimited: Boolean
) {
    /**
     * Pairs the pass count with the unlimited flag so both travel together, e.g. (0, true) for an
     * unlimited guest with no counted passes.
     */
    val accessCounterState: Pair<Int, Boolean>
        get() = accessCounter to isUnlimited

    data class Request(
        @JsonFieldName("employee_id")
        val employeeID: String,
        @JsonFieldName("fields")
        val fields: List<String>,
        @JsonFieldName("restrict")
        val restrict: Restriction

    ) {
        /**
         * orderBy and orderDirection fall back to "name" and "ASC" only when omitted; an explicit
         * null stays null.
         */
        data class Restriction(
            @JsonFieldName("offset")
            val offset: Int?,
            @JsonFieldName("limit")
            val limit: Int?,
            @JsonFieldName("supervisor_id")
            val supervisorID: String,
            @JsonFieldName("organization_id")
            val organizationId: Int,
            @JsonFieldName("order_by")
            val orderBy: String? = "name",
            @JsonFieldName("order_direction")
            val orderDirection: String? = "ASC"
        )

    }

    data class Response(
        @JsonFieldName("door_ids")
        val doorIds: List<DoorRequest.Restriction.Door>,
        @JsonFieldName("transaction_status")
        val transactionStatus: String,
        @JsonFieldName("access_ended")
        val accessEnded: Boolean,
        @JsonFieldName("supervisor_id")
        val supervisorId: String,
        @JsonFieldName("transaction_message")
        val transactionMessage: String?,
        @JsonFieldName("description")
        val description: String?,
        @JsonFieldName("date_end")
        val dateEnd: String,
        @JsonFieldName("keypad_code")
        val keypadCode: String?,
        @JsonFieldName("date_start")
        val dateStart: String,
        @JsonFieldName("unlimited_passes")
        val unlimitedPasses: Boolean,
        @JsonFieldName("passes")
        val passes: Int,
        @JsonFieldName("name")
        val name: String,
        @JsonFieldName("id")
        val id: String,
        @JsonFieldName("access_started")
        val accessStarted: Boolean,
        @JsonFieldName("email")
        val email: String?
    )

    /**
     * Response.id goes into userID, not id, so each conversion gets a fresh random id from the
     * default; keypadCode, supervisorId and the transaction and access-started/ended fields are
     * dropped.
     */
    constructor(response: Response) : this(
        name = response.name,
        doors = response.doorIds,
        userID = response.id,
        startDateStr = response.dateStart,
        endDateStr = response.dateEnd,
        comment = response.description,
        email = response.email,
        accessCounter = response.passes,
        isUnlimited = response.unlimitedPasses
    )

    /**
     * False for both a null and an empty email.
     */
    fun isPresentEmail(): Boolean {
        return !this.email.isNullOrEmpty()
    }

}
