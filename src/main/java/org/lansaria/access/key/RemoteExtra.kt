/*
 * Optional remote-key metadata read by Gson; the JSON name companyId maps to groupID, and every
 * field may be absent.
 */
package org.lansaria.access.key

import com.google.gson.annotations.SerializedName

data class RemoteExtra(
    @field:SerializedName("userEmail") val userEmail: String? = null,
    @field:SerializedName("companyName") val companyName: String? = null,
    @field:SerializedName("companyId") val groupID: Int? = null,
    @field:SerializedName("organizationID") val organizationID: Int? = null
)
