package org.lansaria.access.key

import java.util.UUID

/**
 * A key the key server issues for a network QR code.
 * The default id has the form "network-<random UUID>".
 */
class NetworkKey(
    id: String = "${DEFAULT_STORAGE_ID}-${UUID.randomUUID()}",
    mobileId: String,
    name: String = DEFAULT_KEY_NAME,
    color: Int = -1,
    backgroundIndex: Int = 0,
    isDefault: Boolean = false,
    compromised: Boolean = false
) : SimpleKey(id, mobileId, name, color, backgroundIndex, isDefault, compromised, null) {

    override fun isKeyPrefix(prefix: String) = isNetworkKeyPrefix(prefix)

    override val defaultKeyName = DEFAULT_KEY_NAME
    /**
     * Readers whose URN has 'n' at character 4 take it, as they take remote keys.
     */
    override val accessPointType = 1

    companion object {
        private const val DEFAULT_PREFIX = "N"

        const val DEFAULT_KEY_NAME = "Network"
        const val DEFAULT_STORAGE_ID = "network"

        /**
         * Tested on the whole cleaned QR code (trimmed, upper case), which starts with the prefix.
         */
        fun isNetworkKeyPrefix(prefix: String) = prefix.startsWith(DEFAULT_PREFIX)

        fun isNetworkStorageKeyId(storageId: String) = storageId.contains(DEFAULT_STORAGE_ID)

        fun fromStorage(id: String, value: String): NetworkKey {
            val keyInfo = SimpleKey.fromStorage(value)
            return NetworkKey(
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
