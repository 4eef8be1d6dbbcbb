package org.lansaria.access.key

import json.JsonFieldName

/**
 * The JSON field "companyId" fills groupID. Absent fields stay null.
 */
data class RemoteExtra(
    @field:JsonFieldName("userEmail") val userEmail: String? = null,
    @field:JsonFieldName("companyName") val companyName: String? = null,
    @field:JsonFieldName("companyId") val groupID: Int? = null,
    @field:JsonFieldName("organizationID") val organizationID: Int? = null
)
