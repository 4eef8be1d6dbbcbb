/*
 * Key subtype for remote keys: the type is 1, the fallback name is "Remote", and optional
 * RemoteExtra data is kept through construction and storage reloads.
 */
package org.lansaria.access.key

import java.util.UUID

/**
 * The id must be "remote-" followed by a UUID string; any other id makes UUID.fromString throw
 * during construction.
 */
class RemoteKey(
    id: String = "$DEFAULT_STORAGE_ID-${UUID.randomUUID()}",
    mobileId: String,
    name: String = DEFAULT_KEY_NAME,
    color: Int = -1,
    backgroundIndex: Int = 0,
    isDefault: Boolean = false,
    compromised: Boolean = false,
    remoteInfo: RemoteExtra? = null
) : SimpleKey(id, mobileId, name, color, backgroundIndex, isDefault, compromised, remoteInfo) {

    override fun isKeyPrefix(prefix: String) = isRemoteKeyPrefix(prefix)

    override val defaultKeyName = DEFAULT_KEY_NAME
    override val accessPointType = 1

    // The id carries the group UUID after the "remote-" storage prefix.
    val localGroupId: UUID = UUID.fromString(id.substringAfter("$DEFAULT_STORAGE_ID-", ""))

    companion object {
        private const val DEFAULT_PREFIX = "R"

        const val DEFAULT_KEY_NAME = "Remote"
        const val DEFAULT_STORAGE_ID = "remote"

        fun isRemoteKeyPrefix(prefix: String) = prefix == DEFAULT_PREFIX

        // This is a substring test, so any id containing "remote" passes, including ones that
        // would fail the UUID parse.
        fun isRemoteStorageKeyId(storageId: String) = storageId.contains(DEFAULT_STORAGE_ID)

        // Unlike the personal variant, this keeps the remoteInfo parsed from the stored value.
        fun fromStorage(id: String, value: String): RemoteKey {
            val keyInfo = SimpleKey.fromStorage(value)
            return RemoteKey(
                id,
                keyInfo.mobileId,
                keyInfo.name,
                keyInfo.color,
                keyInfo.backgroundIndex,
                keyInfo.isDefault,
                keyInfo.compromised,
                keyInfo.remoteInfo
            )
        }
    }
}
