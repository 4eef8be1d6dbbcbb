// Stand-in for the key server of permanent keys (not served here): an HTTP server on 127.0.0.1
// answering SimpleKeyWebService's POST /api/mobile_qr/. It issues a key, with a mobile id it
// makes, once for each QR code on its own list, and refuses unknown or spent codes.
package keyserver

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URI
import java.security.MessageDigest
import java.util.Random

/**
 * codes are the QR codes it issues keys for; port 0 takes a free one.
 */
class KeyServer(codes: Collection<String>, port: Int = 0) : AutoCloseable {

    private val gson = Gson()
    private val unspent = codes.toMutableSet()
    private val reserved = HashSet<String>()

    /** Each issued QR code with the mobile id it got. */
    val issued = HashMap<String, String>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/api/mobile_qr/") { exchange -> answer(exchange) }
        server.start()
    }

    /** An unspent code of its list that starts with prefix, handed out once. */
    @Synchronized
    fun code(prefix: String): String =
        unspent.first { it.startsWith(prefix) && it !in reserved }.also { reserved.add(it) }

    @Synchronized
    private fun answer(exchange: HttpExchange) {
        val body = exchange.requestBody.readBytes().decodeToString()
        val qr = (gson.fromJson(body, Map::class.java)?.get("mobile_qr") as? String ?: "").trim().uppercase()
        val answer = when {
            qr in unspent -> {
                unspent.remove(qr)
                // The mobile id is the first 8 bytes of SHA-256 over the code and the issue number.
                val digest = MessageDigest.getInstance("SHA-256").digest("$qr#${issued.size + 1}".toByteArray())
                val mobileId = digest.take(8).joinToString("") { "%02X".format(it) }
                issued[qr] = mobileId
                mapOf("result" to mapOf("mobile_id" to mobileId))
            }
            qr in issued -> mapOf("error" to mapOf("code" to 409, "message" to "Mobile QR already used"))
            else -> mapOf("error" to mapOf("code" to 404, "message" to "Unknown mobile QR"))
        }
        val bytes = gson.toJson(answer).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    /** Stops it; the shared one is made anew by the next sharedAt. */
    override fun close() {
        server.stop(0)
        synchronized(Companion) { if (shared === this) shared = null }
    }

    companion object {
        private var shared: KeyServer? = null

        /**
         * The one server of this JVM, on the port of address (the app's key server setting), since
         * the library keeps its first key server address. Its list holds 40 network and company
         * codes made at start.
         */
        @Synchronized
        fun sharedAt(address: String): KeyServer = shared ?: KeyServer(
            (1..40).map { (if (it % 2 == 0) "N" else "C") + "%08X".format(Random().nextInt()) },
            URI(address).port
        ).also { shared = it }
    }
}
