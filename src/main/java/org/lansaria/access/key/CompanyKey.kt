package org.lansaria.access.key

import java.util.UUID

/**
 * A key the key server issues for a company QR code.
 * The default id has the form "company-<random UUID>".
 */
class CompanyKey(
    id: String = "${DEFAULT_STORAGE_ID}-${UUID.randomUUID()}",
    mobileId: String,
    name: String = DEFAULT_KEY_NAME,
    color: Int = -1,
    backgroundIndex: Int = 0,
    isDefault: Boolean = false,
    compromised: Boolean = false
) : SimpleKey(id, mobileId, name, color, backgroundIndex, isDefault, compromised, null) {

    override fun isKeyPrefix(prefix: String) = isCompanyKeyPrefix(prefix)

    override val defaultKeyName = DEFAULT_KEY_NAME
    /**
     * Readers whose URN has 'c' at character 4 take it.
     */
    override val accessPointType = 3

    companion object {
        private const val DEFAULT_PREFIX = "C"

        const val DEFAULT_KEY_NAME = "Company"
        const val DEFAULT_STORAGE_ID = "company"

        /**
         * Tested on the whole cleaned QR code (trimmed, upper case), which starts with the prefix.
         */
        fun isCompanyKeyPrefix(prefix: String) = prefix.startsWith(DEFAULT_PREFIX)

        fun isCompanyStorageKeyId(storageId: String) = storageId.contains(DEFAULT_STORAGE_ID)

        fun fromStorage(id: String, value: String): CompanyKey {
            val keyInfo = SimpleKey.fromStorage(value)
            return CompanyKey(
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
