// Stand-in for the remote AI service on a loopback port. It serves the paths that GrazieClientImpl
// names and the URL list that AiConfigLoader reads, and computes each answer from the request. Its
// token endpoint stands for the licence server and always refuses.
package example

import com.fasterxml.jackson.databind.JsonNode
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import jetbrains.youtrack.grazie.client.GrazieClientImpl
import jetbrains.youtrack.grazie.client.USER_MESSAGE
import jetbrains.youtrack.misc.integration.objectMapper
import org.joda.time.DateTime

class AiServiceStandIn : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val url get() = "http://127.0.0.1:${server.address.port}"
    /** The paths asked for, with their bodies, in order. */
    val requests = CopyOnWriteArrayList<Pair<String, String>>()
    val tokensPerCycle = 100_000.0
    @Volatile
    var spent = 0.0
    var nextRefill: Long = DateTime.now().plusDays(30).millis

    init {
        server.createContext("/") { exchange -> exchange.use { handle(it) } }
        server.executor = Executors.newCachedThreadPool()
        server.start()
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.removePrefix("/")
        val body = exchange.requestBody.readAllBytes().toString(Charsets.UTF_8)
        requests += path to body
        val token = exchange.requestHeaders.getFirst("Grazie-Authenticate-Jwt")
        when {
            path == "urls" -> reply(exchange, 200, mapOf("urls" to listOf(
                mapOf("url" to url, "priority" to 10, "deprecated" to false),
                mapOf("url" to "$url/old", "priority" to 20, "deprecated" to true),
                mapOf("url" to "$url/backup", "priority" to 1, "deprecated" to false))))
            path == GrazieClientImpl.GRAZIE_AUTH_PATH -> reply(exchange, 403, mapOf("error" to "The licence is not recognized"))
            token.isNullOrEmpty() -> reply(exchange, 401, mapOf("error" to "No access token"))
            path == GrazieClientImpl.GRAZIE_QUOTA_PATH -> reply(exchange, 200, mapOf("current" to quota()))
            path == GrazieClientImpl.GRAZIE_QUOTA_REFILL_PATH -> reply(exchange, 200, mapOf("current" to mapOf("next" to nextRefill)))
            path == GrazieClientImpl.GRAZIE_GEC_PATH -> correct(exchange, body)
            path == GrazieClientImpl.GRAZIE_TASK_PATH -> task(exchange, objectMapper.readTree(body))
            path == GrazieClientImpl.GRAZIE_BOT_PATH -> chat(exchange, objectMapper.readTree(body))
            else -> reply(exchange, 404, mapOf("error" to "No such path"))
        }
    }

    private fun quota() = mapOf("license" to "stand-in", "current" to mapOf("amount" to spent), "maximum" to mapOf("amount" to tokensPerCycle))

    /** Parameters come as name and value entries, one after the other. */
    private fun task(exchange: HttpExchange, request: JsonNode) {
        val params = request["parameters"]["data"].chunked(2).associate { (name, value) -> name["fqdn"].asText() to value["value"].asText() }
        val text = params["text"] ?: params["content"] ?: ""
        stream(exchange, text, "${request["task"].asText()} (${params["lang"] ?: "-"})${params["system"]?.let { " [$it]" } ?: ""}: ${text.split(Regex("\\s+")).take(12).joinToString(" ")}")
    }

    private fun chat(exchange: HttpExchange, request: JsonNode) {
        val messages = request["chat"]["messages"].map { "${it["type"].asText()}: ${it["content"].asText()}" }
        val text = request["chat"]["messages"].filter { it["type"].asText() == USER_MESSAGE }.joinToString("\n") { it["content"].asText() }
        stream(exchange, text, "${request["profile"].asText()} | ${messages.joinToString(" | ")}")
    }

    private fun stream(exchange: HttpExchange, text: String, answer: String) {
        if (text.isBlank()) return reply(exchange, 422, mapOf("error" to "The text is empty"))
        spent += text.length
        exchange.responseHeaders["Content-Type"] = "text/event-stream"
        exchange.sendResponseHeaders(200, 0)
        val events = answer.chunked(16).map { objectMapper.writeValueAsString(mapOf("type" to "Content", "content" to it)) } +
            objectMapper.writeValueAsString(mapOf("event_type" to "QuotaMetadata", "updated" to quota(), "spent" to mapOf("amount" to text.length))) +
            GrazieClientImpl.END
        events.forEach {
            exchange.responseBody.write("data: $it\n\n".toByteArray())
            exchange.responseBody.flush()
        }
    }

    /** The body may come as the JSON object itself or as a JSON string holding it. */
    private fun correct(exchange: HttpExchange, body: String) {
        var request = objectMapper.readTree(body)
        if (request.isTextual) request = runCatching { objectMapper.readTree(request.asText()) }.getOrDefault(request)
        val text = request["text"]?.asText() ?: request.asText()
        if (text.isBlank()) return reply(exchange, 422, mapOf("error" to "The text is empty"))
        val corrections = Regex("\\b(\\w+)\\s+\\1\\b", RegexOption.IGNORE_CASE).findAll(text).map {
            mapOf("offset" to it.range.first, "length" to it.value.length, "replacement" to it.groupValues[1], "message" to "Doubled word")
        }.toList()
        reply(exchange, 200, mapOf("corrections" to corrections))
    }

    private fun reply(exchange: HttpExchange, status: Int, body: Any) {
        val bytes = objectMapper.writeValueAsBytes(body)
        exchange.responseHeaders["Content-Type"] = "application/json"
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    override fun close() = server.stop(0)
}
