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

    /** One bit per access point type: 0 personal, 1 remote ... 3 the one-byte hello path, 4 preselect. */
    class AccessFlags {
        val bits = BitSet()

        fun add(type: Int) = bits.set(type)

        fun setFlag(flag: Int) = bits.set(flag)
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
