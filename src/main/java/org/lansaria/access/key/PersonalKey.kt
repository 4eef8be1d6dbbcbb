/*
 * Key subtype for personal keys: the type is fixed at 0, the fallback name is "Personal", and no
 * remote extra info is ever carried.
 */
package org.lansaria.access.key

import java.util.UUID

/**
 * The default id is "personal-" followed by a random UUID, so each new key gets a distinct storage
 * id.
 */
class PersonalKey(
    id: String = "${DEFAULT_STORAGE_ID}-${UUID.randomUUID()}",
    mobileId: String,
    name: String = DEFAULT_KEY_NAME,
    color: Int = -1,
    backgroundIndex: Int = 0,
    isDefault: Boolean = false,
    compromised: Boolean = false
) : SimpleKey(id, mobileId, name, color, backgroundIndex, isDefault, compromised, null) {

    override fun isKeyPrefix(prefix: String): Boolean {
        return isPersonalKeyPrefix(prefix)
    }

    override val defaultKeyName = DEFAULT_KEY_NAME
    override val accessPointType = 0

    companion object {
        private const val DEFAULT_PREFIX = "P"

        const val DEFAULT_KEY_NAME = "Personal"
        const val DEFAULT_STORAGE_ID = "personal"

        fun isPersonalKeyPrefix(prefix: String) = prefix == DEFAULT_PREFIX

        /**
         * Matches anywhere in the id, so both "personal-abc" and "x-personal" count.
         */
        fun isPersonalStorageKeyId(storageId: String) = storageId.contains(DEFAULT_STORAGE_ID)

        /**
         * Rebuilds a key from its stored id and serialized value; any remoteInfo parsed from the
         * value is dropped.
         */
        fun fromStorage(id: String, value: String): PersonalKey {
            val keyInfo = SimpleKey.fromStorage(value)
            return PersonalKey(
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
