package org.lansaria.access.key

import java.util.UUID
import org.lansaria.timeKeyValidator

/**
 * A key valid between the start and end times the time key server sets.
 * The default id has the form "time-<random UUID>".
 */
class TimeKey(
    id: String = "${DEFAULT_STORAGE_ID}-${UUID.randomUUID()}",
    mobileId: String,
    name: String = DEFAULT_KEY_NAME,
    color: Int = -1,
    backgroundIndex: Int = 0,
    isDefault: Boolean = false,
    compromised: Boolean = false
) : SimpleKey(id, mobileId, name, color, backgroundIndex, isDefault, compromised, null) {

    override fun isKeyPrefix(prefix: String) = isTimeKeyPrefix(prefix)

    override val defaultKeyName = DEFAULT_KEY_NAME
    /**
     * Readers whose URN has 'e' at character 4 take it.
     */
    override val accessPointType = 2

    /**
     * Usable only between its stored start and end times.
     */
    override fun validate(): KeyAction = timeKeyValidator(this).validate()

    companion object {
        private const val DEFAULT_PREFIX = "T"

        const val DEFAULT_KEY_NAME = "Time"
        const val DEFAULT_STORAGE_ID = "time"

        /**
         * Tested on the whole cleaned QR code (trimmed, upper case), which starts with the prefix.
         */
        fun isTimeKeyPrefix(prefix: String) = prefix.startsWith(DEFAULT_PREFIX)

        fun isTimeStorageKeyId(storageId: String) = storageId.contains(DEFAULT_STORAGE_ID)

        fun fromStorage(id: String, value: String): TimeKey {
            val keyInfo = SimpleKey.fromStorage(value)
            return TimeKey(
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
