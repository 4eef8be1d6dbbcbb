/*
 * Serves flag values chosen by a kind number and also holds unrelated response and index helpers.
 * getValue reads the shared key list, then picks a source by kind, and lookup always returns null.
 * The companion keeps one instance for each kind in use, plus static checks and rewrites of
 * Response objects.
 */
package measurement

import com.google.android.gms.internal.measurement.E6
import com.google.android.gms.internal.measurement.F6
import com.google.android.gms.internal.measurement.G5
import flags.KeyLookup
import flags.PropertyKeys
import flags.ValueSupplier
import http.Response
import httpinternal.UnreadableResponseBody

class FlagProvider(@JvmField val kind: Int) : KeyLookup, ValueSupplier {

    override fun getValue(): Any? {
        // The shared key list is read before any flag value
        PropertyKeys.keys
        // Kinds 3 and 4 convert their source values to Int. Any other kind, such as 2 for
        // DEFAULT_FLAG or 5 for OTHER_FLAG, takes the fallback branch.
        return when (kind) {
            3 -> G5.b.get().N().toInt()
            4 -> G5.b.get().r().toInt()
            else -> (E6.b.a.a as F6).w()
        }
    }

    override fun lookup(first: String?, second: String?): String? {
        return null
    }

    companion object {
        @JvmField
        val DEFAULT_FLAG = FlagProvider(2)

        @JvmField
        val INT_FLAG = FlagProvider(3)

        @JvmField
        val SECOND_INT_FLAG = FlagProvider(4)

        @JvmField
        val OTHER_FLAG = FlagProvider(5)

        @JvmStatic
        fun requireNoNestedResponses(response: Response?, name: String) {
            // A null response passes. Otherwise the first nested response that is not null fails
            // with IllegalArgumentException naming it, for example "cache.networkResponse != null"
            // for the name "cache".
            if (response != null) {
                require(response.networkResponse == null) { "$name.networkResponse != null" }
                require(response.cacheResponse == null) { "$name.cacheResponse != null" }
                require(response.priorResponse == null) { "$name.priorResponse != null" }
            }
        }

        // Replaces the body with one that keeps only its content type and length
        @JvmStatic
        fun withUnreadableBody(response: Response): Response {
            val builder = response.newBuilder()
            val body = response.body
            builder.body(UnreadableResponseBody(body.contentType(), body.contentLength()))
            return builder.build()
        }

        // Maps a zero-based index to its value among 1, 2 and 3, falling back to 1
        @JvmStatic
        fun valueForIndex(index: Int): Int {
            val values = intArrayOf(1, 2, 3)
            for (value in values) {
                if (value == 0) {
                    throw NullPointerException()
                }
                // For example, index 1 matches value 2, while index 5 matches none and falls
                // through to return 1.
                if (value - 1 == index) {
                    return value
                }
            }
            return 1
        }
    }
}
