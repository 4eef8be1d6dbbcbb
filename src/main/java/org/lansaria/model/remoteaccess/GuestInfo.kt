/*
 * Holds a guest access record and the JSON shapes used to fetch guests, with Gson mapping each
 * property to the snake_case key in its @SerializedName annotation. Request carries the query for
 * a list of guests. Response is one server-side guest record, turned into a GuestInfo by the
 * secondary constructor. Door lists reuse the DoorRequest.Restriction.Door type.
 */
package org.lansaria.model.remoteaccess

import com.google.gson.annotations.SerializedName
import java.util.UUID

data class GuestInfo(
    @SerializedName("id")
    val id: UUID = UUID.randomUUID(),

    @SerializedName("name")
    val name: String,

    @SerializedName("doors")
    val doors: List<DoorRequest.Restriction.Door>?,

    @SerializedName("user_id")
    val userID: String,

    @SerializedName("start_date_str")
    val startDateStr: String,

    @SerializedName("end_date_str")
    val endDateStr: String,

    @SerializedName("comment")
    val comment: String?,

    @SerializedName("email")
    val email: String?,

    @SerializedName("access_counter")
    val accessCounter: Int,

    @SerializedName("is_unlimited")
    val isUnlimited: Boolean
) {
    /**
     * Joins the pass count and the unlimited flag so both can be compared in one equality check.
     * For example, (3, false) is not equal to (3, true).
     */
    val accessCounterState: Pair<Int, Boolean>
        get() = accessCounter to isUnlimited

    data class Request(
        @SerializedName("employee_id")
        val employeeID: String,
        @SerializedName("fields")
        val fields: List<String>,
        @SerializedName("restrict")
        val restrict: Restriction

    ) {
        /**
         * The Kotlin defaults sort by name ascending when a caller leaves those two arguments out.
         * The fields are nullable, so a caller can still pass null explicitly, as it can for
         * offset and limit.
         */
        data class Restriction(
            @SerializedName("offset")
            val offset: Int?,
            @SerializedName("limit")
            val limit: Int?,
            @SerializedName("supervisor_id")
            val supervisorID: String,
            @SerializedName("organization_id")
            val organizationId: Int,
            @SerializedName("order_by")
            val orderBy: String? = "name",
            @SerializedName("order_direction")
            val orderDirection: String? = "ASC"
        )

    }

    /**
     * Several keys differ from GuestInfo's: passes, unlimited_passes, description, date_start and
     * date_end map onto differently named GuestInfo properties below.
     */
    data class Response(
        @SerializedName("door_ids")
        val doorIds: List<DoorRequest.Restriction.Door>,
        @SerializedName("transaction_status")
        val transactionStatus: String,
        @SerializedName("access_ended")
        val accessEnded: Boolean,
        @SerializedName("supervisor_id")
        val supervisorId: String,
        @SerializedName("transaction_message")
        val transactionMessage: String?,
        @SerializedName("description")
        val description: String?,
        @SerializedName("date_end")
        val dateEnd: String,
        @SerializedName("keypad_code")
        val keypadCode: String?,
        @SerializedName("date_start")
        val dateStart: String,
        @SerializedName("unlimited_passes")
        val unlimitedPasses: Boolean,
        @SerializedName("passes")
        val passes: Int,
        @SerializedName("name")
        val name: String,
        @SerializedName("id")
        val id: String,
        @SerializedName("access_started")
        val accessStarted: Boolean,
        @SerializedName("email")
        val email: String?
    )

    /**
     * id is not passed, so each conversion gets a new random UUID. The response's id goes into
     * userID instead.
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

    fun isPresentEmail(): Boolean {
        // Returns false for both a null email and an empty string.
        return !this.email.isNullOrEmpty()
    }

}
