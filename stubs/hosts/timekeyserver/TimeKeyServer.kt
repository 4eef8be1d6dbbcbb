// Stand-in for the time key server (not served here): an HTTP server on 127.0.0.1 answering
// TimeKeyWebService's calls from its own list of time-key QR codes. It keeps, per phone token,
// the keys it activated, and queues the pushes a real server would send to that token.
package timekeyserver

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder

/**
 * codes maps each QR it can activate to its application and its start and end (seconds).
 */
class TimeKeyServer(private val codes: Map<String, Code>) : AutoCloseable {

    data class Code(val application: String, val start: Int, val end: Int)

    private class Activation(var token: String, val application: String, val mobileId: String)

    private val gson = Gson()
    private val activations = HashMap<String, Activation>()
    private val outbox = HashMap<String, MutableList<Map<String, String>>>()
    private var issued = 0
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/api/time_key/") { exchange -> answer(exchange) }
        server.start()
    }

    /** Takes the pushes queued for token, oldest first. */
    @Synchronized
    fun pushes(token: String): List<Map<String, String>> = outbox.remove(token) ?: emptyList()

    /** Deactivates mobileQr on the server side and queues the deactivate push to its holder. */
    @Synchronized
    fun revoke(mobileQr: String) {
        activations.remove(mobileQr)?.let { push(it.token, mapOf("action" to "deactivate", "mobile_qr" to mobileQr)) }
    }

    /** The token that holds mobileQr, or null. */
    @Synchronized
    fun holder(mobileQr: String): String? = activations[mobileQr]?.token

    private fun push(token: String, data: Map<String, String>) {
        outbox.getOrPut(token) { mutableListOf() }.add(data)
    }

    @Synchronized
    private fun answer(exchange: HttpExchange) {
        val query = (exchange.requestURI.rawQuery ?: "").split("&").filter { it.contains("=") }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val body = exchange.requestBody.readBytes().decodeToString()
        val action = if (body.isBlank()) emptyMap<String, String>() else
            gson.fromJson(body, Map::class.java).mapKeys { it.key.toString() }.mapValues { it.value.toString() }
        val qr = action["mobile_qr"] ?: ""
        val token = action["phone_token"] ?: ""
        val application = action["application"] ?: ""
        val activation = activations[qr]?.takeIf { it.token == token && it.application == application }
        val result: Any? = when (exchange.requestURI.path.removePrefix("/api/time_key/").trim('/')) {
            "activate" -> {
                val code = codes[qr]
                if (code == null || code.application != application || token.isEmpty()) error(404, "Unknown time key")
                else if (activations.containsKey(qr)) error(409, "Time key already activated")
                else {
                    val mobileId = "TM%06d".format(++issued)
                    activations[qr] = Activation(token, application, mobileId)
                    push(token, mapOf("action" to "activate", "mobile_qr" to qr, "mobile_id" to mobileId,
                        "start" to code.start.toString(), "end" to code.end.toString()))
                    true
                }
            }
            "confirm" -> activation?.let { true } ?: error(404, "No activation to confirm")
            "deactivate" -> activation?.let { activations.remove(qr); true } ?: error(404, "No active time key")
            "update_token" -> {
                val old = query["old_token"] ?: ""
                val new = query["new_token"] ?: ""
                if (old.isEmpty() || new.isEmpty()) error(400, "Token missing") else {
                    activations.values.filter { it.token == old }.forEach { it.token = new }
                    outbox.remove(old)?.let { outbox.getOrPut(new) { mutableListOf() }.addAll(it) }
                    true
                }
            }
            "synchronize" -> {
                val now = System.currentTimeMillis() / 1000
                activations.filter { (code, it) -> it.token == query["phone_token"] && codes.getValue(code).end > now }
                    .mapValues { (code, it) -> mapOf("mobile_id" to it.mobileId, "start" to codes.getValue(code).start, "end" to codes.getValue(code).end) }
            }
            else -> error(404, "No such call")
        }
        val json = gson.toJson(if (result is Failure) mapOf("result" to false, "error" to result.error) else mapOf("result" to result))
            .toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(200, json.size.toLong())
        exchange.responseBody.use { it.write(json) }
    }

    private class Failure(val error: Map<String, Any>)

    private fun error(code: Int, message: String) = Failure(mapOf("code" to code, "message" to message))

    override fun close() = server.stop(0)
}
