package org.lansaria.access.key

/**
 * A customer key's QR code, activated through the time key server, which hands it back as a
 * TimeKey.
 */
class CustomerKey {

    companion object {
        private const val DEFAULT_PREFIX = "U"

        /**
         * Tested on the whole cleaned QR code (trimmed, upper case), which starts with the prefix.
         */
        fun isCustomerKeyPrefix(prefix: String) = prefix.startsWith(DEFAULT_PREFIX)
    }
}
