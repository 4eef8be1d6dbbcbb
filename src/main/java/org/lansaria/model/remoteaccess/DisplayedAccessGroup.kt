package org.lansaria.model.remoteaccess

import java.util.UUID

/**
 * Represents a parsed access group instance for display.
 * @property name the name of the DisplayedAccessGroup.
 * @property description the description of the DisplayedAccessGroup.
 * @property groupId the id of the DisplayedAccessGroup.
 * @property organizationID the organization id of the DisplayedAccessGroup.
 * @property doors a list of Door.
 * @property uuid the UUID of the DisplayedAccessGroup.
 * @property loginedUserEmail the email of the logged-in user.
 */
data class DisplayedAccessGroup(
    val name: String,
    val description: String,
    val groupId: Int,
    val organizationID: Int?,
    var doors: List<Door> = emptyList(),
    val uuid: UUID = UUID.randomUUID(),
    val loginedUserEmail: String,
) {

    /**
     * Represents a parsed door instance for display.
     * @property name the name of the Door.
     * @property serial the serial number of the Door.
     * @property type the type of the Door.
     * @property doorId the id of the Door.
     * @property isSelected the selection status of the Door.
     * @property id the UUID of the Door.
     */
    data class Door(
        val name: String = "",
        val serial: String,
        var type: String = "",
        val doorId: String = "",
        var isSelected: Boolean = false,
        val id: UUID = UUID.randomUUID()
    )
}
