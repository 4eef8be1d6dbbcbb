/*
 * Opens HTTPS connections for requests to a grs server, writes string bodies to them, normalizes
 * host names and IP literals, and supplies values by kind. openConnection2 parses the URL and
 * installs the SslSettings socket factory and hostname verifier. attachConnectionProperty then
 * sets timeouts, output, caching and a User-Agent built by createUserAgentHeaderValue, and the
 * caller writes through sendBody. normalizeHost sends input containing ':' through IpAddressParser
 * and inet6AddressToAscii, which relies on getCurrentRunLength to find the zeros to compress. All
 * other input goes through IDN conversion and label checks. Instances hold only kind, which picks
 * the branch of value().
 */
package network

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.text.TextUtils
import transform.Transformer
import ipaddress.IpAddressParser
import com.google.android.gms.internal.measurement.G5
import com.google.android.gms.internal.measurement.K5
import com.google.android.gms.internal.measurement.L5
import com.google.android.gms.internal.measurement.s6
import com.huawei.hms.framework.common.ContextHolder
import com.huawei.hms.framework.common.IoUtils
import com.huawei.hms.framework.common.Logger
import java.io.IOException
import java.io.OutputStream
import java.net.IDN
import java.net.InetAddress
import java.net.URL
import java.nio.charset.StandardCharsets
import java.util.Locale
import javax.net.ssl.HttpsURLConnection
import ssl.SslSettings
import flags.ValueSupplier
import buffer.AddressBuffer
import channel.SecureChannel

class UrlConnectionHelper(@JvmField val kind: Int): Transformer<ByteArray>, SecureChannel, ValueSupplier {

    companion object {
        /**
         * KIND_5 and KIND_6 match the first two branches of value(), and KIND_7 is served by the
         * else branch.
         */
        @JvmField
        val KIND_5 = UrlConnectionHelper(5)
        @JvmField
        val KIND_6 = UrlConnectionHelper(6)
        @JvmField
        val KIND_7 = UrlConnectionHelper(7)

        /**
         * Returns null for a null or empty URL and for a connection that is not HTTPS, such as an
         * http URL. A malformed URL makes URL() throw. The returned connection is configured but
         * not connected, so request properties can still be set and sendBody can open its output
         * stream.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun openConnection2(context: Context?, urlStr: String?, serviceName: String?): HttpsURLConnection? {
            if (TextUtils.isEmpty(urlStr)) {
                return null
            }
            val url = URL(urlStr)
            val urlConnection = url.openConnection()
            if (urlConnection is HttpsURLConnection) {
                val connection = urlConnection as HttpsURLConnection
                // An IllegalArgumentException here is only logged, and the connection is still
                // configured and returned. Anything not yet set keeps the connection's defaults.
                try {
                    connection.sslSocketFactory = SslSettings.createSocketFactory(context)
                    connection.hostnameVerifier = SslSettings.hostnameVerifier
                } catch (e: IllegalArgumentException) {
                    Logger.w("URLConnectionHelper", "init https ssl socket failed.")
                }
                attachConnectionProperty(connection, context, serviceName)
                return connection
            }
            Logger.w("URLConnectionHelper", "urlConnection is not an instance of HttpsURLConnection")
            return null
        }

        private val commonProductVersion: String
            get() = "7.0.2.301"

        /**
         * Builds '<package>/<versionName> (Linux; Android <release>; <model>)
         * NetworkKit-grs/<product version> <service>', using 'no_service_name' when serviceName is
         * null or empty. Without a context, only the NetworkKit-grs token is returned.
         */
        private fun createUserAgentHeaderValue(
            context: Context?,
            serviceName: String?
        ): String {
            if (context == null) {
                return "NetworkKit-grs/$commonProductVersion"
            }
            // Prefer the application context when one is registered
            val appContext: Context = ContextHolder.getAppContext() ?: context
            val packageName = appContext.packageName
            val versionName: String? = try {
                // A missing package is logged and yields an empty version name, so the header
                // keeps its shape.
                appContext.packageManager.getPackageInfo(appContext.packageName, 16384).versionName
            } catch (e: PackageManager.NameNotFoundException) {
                Logger.w("AgentUtil", "", e)
                ""
            }
            val userAgentBuffer = StringBuilder()
            userAgentBuffer.append(packageName).append("/").append(versionName)
                .append(" (Linux; Android ").append(Build.VERSION.RELEASE)
                .append("; ").append(Build.MODEL).append(") ")
                .append("NetworkKit-grs").append("/").append(commonProductVersion)
                .append(" ")
            if (TextUtils.isEmpty(serviceName)) {
                userAgentBuffer.append("no_service_name")
            } else {
                userAgentBuffer.append(serviceName)
            }
            return userAgentBuffer.toString()
        }

        /**
         * Both timeouts are 10000 ms. doOutput must be true before sendBody asks for the output
         * stream, and these properties can only be set before the connection connects.
         */
        @Throws(IOException::class)
        private fun attachConnectionProperty(
            connection: HttpsURLConnection,
            context: Context?,
            serviceName: String?
        ) {
            connection.connectTimeout = 10000
            connection.readTimeout = 10000
            connection.doOutput = true
            connection.useCaches = false
            val userAgent = createUserAgentHeaderValue(context, serviceName)
            Logger.d(
                "URLConnectionHelper",
                "request to grs server with a User-Agent header is: $userAgent"
            )
            connection.setRequestProperty("User-Agent", userAgent)
        }

        /**
         * A null body returns before the connection is touched. The body is written as UTF-8
         * bytes. The stream is closed in finally even when write or flush throws, and the
         * exception still propagates.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun sendBody(connection: HttpsURLConnection?, body: String?) {
            if (body == null) {
                Logger.i("URLConnectionHelper", "sendHttpBody: The Body Data is Null")
                return
            }
            var outputStream: OutputStream? = null
            try {
                outputStream = connection!!.outputStream
                val bytes = body.toByteArray(StandardCharsets.UTF_8)
                outputStream.write(bytes)
                outputStream.flush()
            } finally {
                IoUtils.closeSecure(outputStream)
            }
        }

        /**
         * Returns a canonical host, or null when the input is neither a valid IP literal nor a
         * valid host name. For example, '[::1]' is parsed between its brackets, and 'Example.COM'
         * becomes 'example.com'.
         */
        @JvmStatic
        fun normalizeHost(host: String): String? {
            // If the input contains a :, try to parse it as an IPv6 address.
            if (host.contains(":")) {
                val inetAddressBytes: ByteArray?
                inetAddressBytes = if (host.startsWith("[") && host.endsWith("]")) {
                    IpAddressParser.parse(1, host.length - 1, host)
                } else {
                    IpAddressParser.parse(0, host.length, host)
                }
                if (inetAddressBytes == null) {
                    return null
                }
                // getByAddress turns an IPv4-mapped IPv6 address into a 4-byte address. That
                // address is returned in dotted form rather than as compressed IPv6 text.
                val inetAddress = InetAddress.getByAddress(inetAddressBytes)
                val address = inetAddress.address
                if (address.size == 16) {
                    return inet6AddressToAscii(address)
                }
                if (address.size == 4) {
                    return inetAddress.hostAddress
                }
                throw AssertionError("Invalid IPv6 address: '$host'")
            }
            try {
                // IDN.toASCII throws IllegalArgumentException for names it cannot convert, and the
                // catch below turns that into null. Lowercasing with Locale.US keeps the result
                // independent of the device locale.
                val asciiHostname = IDN.toASCII(host).lowercase(Locale.US)
                if (asciiHostname.isEmpty()) {
                    return null
                }

                // Verify we're working with valid ASCII that was mapped from unicode
                if (containsInvalidHostnameAsciiCodes(asciiHostname)) {
                    return null
                }

                // The whole name may have at most 253 characters, each label 1 to 63.
                if (asciiHostname.length < 1 || asciiHostname.length >= 254) {
                    return null
                }
                // Walks the labels between dots. For 'a.b.', both labels have length 1 and the
                // loop stops at the final dot, so one trailing dot is accepted. 'a..b' has an
                // empty label and returns null.
                var labelStart = 0
                while (true) {
                    val dot = asciiHostname.indexOf('.', labelStart)
                    val labelLength = if (dot == -1) {
                        asciiHostname.length - labelStart
                    } else {
                        dot - labelStart
                    }
                    if (labelLength < 1 || labelLength >= 64) {
                        return null
                    }
                    if (dot == -1 || dot == asciiHostname.length - 1) {
                        break
                    }
                    labelStart = dot + 1
                }
                return asciiHostname
            } catch (e: IllegalArgumentException) {
                return null
            }
        }

        /**
         * Returns true if [hostnameAscii] contains characters that are not allowed in
         * ASCII domain names.
         */
        private fun containsInvalidHostnameAsciiCodes(hostnameAscii: String): Boolean {
            // Returns true at the first forbidden character. Otherwise every character is checked
            // before returning false.
            for (i in 0 until hostnameAscii.length) {
                val c = hostnameAscii.get(i)
                // Control characters and anything outside printable ASCII.
                if (c <= '\u001f' || c >= '\u007f') {
                    return true
                }
                // Characters with a special meaning in URLs.
                if (" #%/:?@[\\]".indexOf(c) != -1) {
                    return true
                }
            }
            return false
        }

        /**
         * Formats 16 bytes as eight colon-separated hex groups, writing the longest run of at
         * least two zero groups as '::'. On a tie the first run wins, because only a strictly
         * longer run replaces it.
         */
        private fun inet6AddressToAscii(address: ByteArray): String {
            // Go through the address looking for the longest run of 0s. Each group is 2-bytes.
            var longestRuns = -1
            var longestRunLength = 0
            run {
                var i = 0
                while (i < address.size) {
                    val currentRunLength = getCurrentRunLength(address, i)

                    // Set the index and length of the largest run. We don't use runs of 1 length
                    if (currentRunLength > longestRunLength && currentRunLength >= 4) {
                        longestRuns = i
                        longestRunLength = currentRunLength
                    }

                    // Adding 2 skips the zero groups and the nonzero group that ended the run. For
                    // a zero-length run, it simply advances one group.
                    i += currentRunLength + 2
                }
            }

            // Emit each 2-byte group in hex, separated by ':'. The longest run of zeroes is "::".
            val result = AddressBuffer()
            var i = 0
            while (i < address.size) {
                // Example 2001:db8:0:0:0:0:0:1: the scan sets longestRuns=4 and
                // longestRunLength=10. Emission writes group 0, ':' and group 1, then one ':' here
                // before jumping to 14. There the separator below adds the second ':' before the
                // last group.
                if (i == longestRuns) {
                    result.writeChar(':'.code)
                    i += longestRunLength
                    // When the run reaches the end, no later group writes a separator, so the
                    // second ':' is written here. An all-zero address therefore gives '::'.
                    if (i == 16) {
                        result.writeChar(':'.code)
                    }
                } else {
                    if (i > 0) {
                        result.writeChar(':'.code)
                    }
                    // Masks each byte to unsigned before joining the two into one 16-bit group
                    // value.
                    val group =
                        ((address[i].toInt() and 0xff) shl 8) or
                                (address[i + 1].toInt() and 0xff)
                    result.writeHex(group)
                    i += 2
                }
            }
            return result.result()
        }

        /**
         * Returns the byte length of consecutive all-zero 2-byte groups starting at i. The result
         * is even and ranges from 0 to 16 - i. Callers pass only even i, so i + 1 stays inside the
         * array.
         */
        private fun getCurrentRunLength(address: ByteArray, i: Int): Int {
            var currentRunOffset = i
            while (currentRunOffset < 16
                && address[currentRunOffset].toInt() == 0
                && address[currentRunOffset + 1].toInt() == 0
            ) {
                currentRunOffset += 2
            }

            // Compute the run length.
            return currentRunOffset - i
        }
    }

    /**
     * Returns content unchanged. A null or non-ByteArray argument makes the cast throw.
     */
    override fun <T> apply(content: T?): T? = (content as ByteArray) as T

    /**
     * Kind 5 returns its reading as is. Kind 6 and every other kind convert their reading to Int.
     */
    override fun value(): Any? = when(kind) {
        5 -> G5.b.get().Z()
        6 -> s6.b.get().x().toInt()
        else -> (K5.b.a.a as L5).zza().toInt()
    }
}
