package org.lansaria.model.protection

import c3.b_2

/**
 * Serialized names are the upper-case strings, not the Kotlin constant names.
 */
enum class MLStatus {
    /*maps to following strings*/
    @b_2("ACTIVE")
    Active,
    @b_2("COMPROMISED")
    Compromised,
    @b_2("DELETED")
    Deleted
}
