package org.lansaria.access.key

/**
 * What validate() allows: USE now, NOT_VALID for a compromised key or a time key outside its
 * times.
 */
enum class KeyAction {
    USE,
    NOT_VALID
}
