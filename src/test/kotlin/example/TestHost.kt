/*
 * Starts one in-process host for the tests, reuses it, and drives its REST API over HTTP. start
 * copies stubs/host-data.json to a temporary file with the hosted flag set and sets or clears the
 * AI token property. It keeps the Host until a call brings a different hosted/token pair, or asks
 * for fresh, and then closes the old Host and builds a new one. call sends JSON with an optional
 * bearer login. ask posts a chat command and polls for the answer, and await polls a condition,
 * both every 50 ms for up to 100 tries.
 */
package example

import com.fasterxml.jackson.databind.JsonNode
import java.io.File
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.grazie.persistance.XdGrazieSettings
import jetbrains.youtrack.misc.integration.objectMapper
import com.fasterxml.jackson.databind.node.ObjectNode

/** The example start, restarted only when a test asks for other data or parameters. */
object TestHost {
    private var host: Host? = null
    private var started = ""

    fun start(hosted: Boolean = false, token: String? = "test-token", fresh: Boolean = false): Host {
        val key = "$hosted/$token"
        // The key holds only hosted and token, so a repeated call returns the same Host with
        // whatever data earlier calls changed in it.
        if (key == started && !fresh) return host!!
        host?.close()
        // The feature-flag property is cleared on each restart, so a value one test set does not
        // reach the next host.
        System.clearProperty("jetbrains.youtrack.feature.grazieSensitiveProjects")
        if (token == null) System.clearProperty("jetbrains.youtrack.grazie.token") else System.setProperty("jetbrains.youtrack.grazie.token", token)
        val data = objectMapper.readTree(File("stubs/host-data.json")) as ObjectNode
        val file = File.createTempFile("host-data", ".json").apply { deleteOnExit() }
        objectMapper.writeValue(file, data.put("hosted", hosted))
        return Host(file.path).also { host = it; started = key }
    }
}

private val http = HttpClient.newHttpClient()

class Answer(val status: Int, val json: JsonNode?)

fun Host.call(login: String?, method: String, path: String, body: String? = null): Answer {
    val request = HttpRequest.newBuilder(URI("$url/$path")).method(method, body?.let { HttpRequest.BodyPublishers.ofString(it) } ?: HttpRequest.BodyPublishers.noBody())
        .header("Content-Type", "application/json")
    login?.let { request.header("Authorization", "Bearer $it") }
    val response = http.send(request.build(), HttpResponse.BodyHandlers.ofString())
    // An empty body gives json null, so callers that use json!! throw on an empty reply.
    return Answer(response.statusCode(), response.body().takeIf { it.isNotEmpty() }?.let { objectMapper.readTree(it) })
}

fun Host.enable(config: String = """{"enabled": true, "enableSpellChecker": true, "visibility": {"${'$'}type": "UnlimitedVisibility"}}""") =
    call("admin", "POST", "grazie/config", config).also { check(it.status == 200) }

/** Posts an AI command and waits for its answer to finish. */
fun Host.ask(login: String, command: String): JsonNode {
    val id = call(login, "POST", "grazie/chat/messages", """{"command": $command}""").json!!["id"].asText()
    return awaitAnswer(login, id)
}

fun Host.awaitAnswer(login: String, id: String): JsonNode {
    repeat(100) {
        val answer = call(login, "GET", "grazie/chat/responses/$id").json!!
        if (answer["finished"].asBoolean()) return answer
        Thread.sleep(50)
    }
    error("No answer for $id")
}

fun await(condition: () -> Boolean) {
    repeat(100) { if (condition()) return; Thread.sleep(50) }
    error("Condition not met")
}

fun <T> settings(read: XdGrazieSettings.() -> T) = transactional { XdGrazieSettings.get().read() }
