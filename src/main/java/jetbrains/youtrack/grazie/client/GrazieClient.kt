/*
 * Reads the body of a failed HTTP call as UTF-8 text, buffering the entity first.
 */
package jetbrains.youtrack.grazie.client

import java.io.InputStream

import javax.ws.rs.WebApplicationException

import kotlin.text.Charsets

fun WebApplicationException.readError(): String {
    val grazieResponse = response.also { it.bufferEntity() }
    // Any failure, such as an entity that is not a stream, returns a fixed message instead of
    // throwing.
    return try {
        (grazieResponse.entity as InputStream).readAllBytes().toString(Charsets.UTF_8)
    } catch (e: Throwable) {
        "Failed to decode grazie error"
    }
}
