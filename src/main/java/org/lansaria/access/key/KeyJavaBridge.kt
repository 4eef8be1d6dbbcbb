/*
 * Wraps a Key, reading its mobileId and accessPointType once at construction and delegating
 * formSaveValue.
 */
package org.lansaria.access.key

class KeyJavaBridge(
    val key: Key
) {
    val mobileId = key.mobileId
    val accessPointType = key.accessPointType

    fun formSaveValue() = key.formSaveValue()
}
