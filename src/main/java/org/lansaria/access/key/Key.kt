package org.lansaria.access.key

/**
 * The common type of every stored key; the id's storage prefix tells which kind it is.
 */
interface Key {
    val id: String
    val mobileId: String
    val name: String
    val isDefault: Boolean

    /**
     * The bit this key needs on a reader's access point flags.
     */
    val accessPointType: Int
    val defaultKeyName: String

    /**
     * USE when the key may be used now.
     */
    fun validate(): KeyAction

    /**
     * The text stored under the key's id, read back by the kind's fromStorage.
     */
    fun formSaveValue(): String

    /**
     * True when a QR code with this prefix gives a key of this kind.
     */
    fun isKeyPrefix(prefix: String): Boolean
}
