/*
 * Defines the label statuses that Gson reads and writes as uppercase JSON strings.
 */
package org.lansaria.model.protection

import com.google.gson.annotations.SerializedName

enum class MLStatus {
    /*maps to following strings*/
    @SerializedName("ACTIVE")
    Active,
    @SerializedName("COMPROMISED")
    Compromised,
    @SerializedName("DELETED")
    Deleted
}
