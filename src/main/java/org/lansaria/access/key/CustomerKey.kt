package org.lansaria.access.key

import java.util.UUID

/**
 * A customer key, activated through the time key server.
 * The default id has the form "customer-<random UUID>".
 */
class CustomerKey(
    id: String = "${DEFAULT_STORAGE_ID}-${UUID.randomUUID()}",
    mobileId: String,
    name: String = DEFAULT_KEY_NAME,
    color: Int = -1,
    backgroundIndex: Int = 0,
    isDefault: Boolean = false,
    compromised: Boolean = false
) : SimpleKey(id, mobileId, name, color, backgroundIndex, isDefault, compromised, null) {

    override fun isKeyPrefix(prefix: String) = isCustomerKeyPrefix(prefix)

    override val defaultKeyName = DEFAULT_KEY_NAME
    /**
     * Readers whose URN has 'e' at character 4 take it, as they take time keys.
     */
    override val accessPointType = 2

    companion object {
        private const val DEFAULT_PREFIX = "U"

        const val DEFAULT_KEY_NAME = "Customer"
        const val DEFAULT_STORAGE_ID = "customer"

        /**
         * Tested on the whole cleaned QR code (trimmed, upper case), which starts with the prefix.
         */
        fun isCustomerKeyPrefix(prefix: String) = prefix.startsWith(DEFAULT_PREFIX)

        fun isCustomerStorageKeyId(storageId: String) = storageId.contains(DEFAULT_STORAGE_ID)

        fun fromStorage(id: String, value: String): CustomerKey {
            val keyInfo = SimpleKey.fromStorage(value)
            return CustomerKey(
                id,
                keyInfo.mobileId,
                keyInfo.name,
                keyInfo.color,
                keyInfo.backgroundIndex,
                keyInfo.isDefault,
                keyInfo.compromised
            )
        }
    }
}
