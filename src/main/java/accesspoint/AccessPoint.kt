package accesspoint

import java.util.BitSet

/**
 * A reader as the phone sees it: the key types it takes (flags, set from its URN), the secure
 * channel it opened and the outcome of the request.
 */
class AccessPoint(
    val flags: AccessFlags,
    var channelId: Int,
    var result: AccessResult
) {

    /**
     * One bit per access point type (a key's accessPointType): 0 personal, 1 remote and network,
     * 2 time and customer, 3 company (its readers open a channel first), 4 preselect.
     */
    class AccessFlags {
        val bits = BitSet()

        fun add(type: Int) = bits.set(type)

        fun setFlag(flag: Int) = bits.set(flag)

        companion object {
            /**
             * The flags a reader's access-point URN names, over NFC and BLE alike.
             */
            fun fromUrn(urn: String): AccessFlags {
                val accessFlags = AccessFlags()
                // Character 4 sets one of flags 0–3, and 'b' at character 3 adds flag 4; URNs
                // of four characters or fewer get no flags.
                if (urn.length > 4) {
                    when (urn[4]) {
                        'c' -> accessFlags.setFlag(3)
                        'e' -> accessFlags.setFlag(2)
                        'n' -> accessFlags.setFlag(1)
                        'p' -> accessFlags.setFlag(0)
                    }
                    if (urn[3] == 'b') {
                        accessFlags.setFlag(4)
                    }
                }
                return accessFlags
            }
        }
    }

    enum class AccessResult {
        UNKNOWN,
        GRANTED,
        ACCEPTED,
        DENIED,
        /** no stored key fits the access point */
        EMPTY,
        /** the reader's answer matched no known reply */
        UNIDENTIFIED,
        /** no reader found, or the exchange failed */
        ERROR,
        BLUETOOTH_OFF,
    }
}
