/*
 * Keeps streamed AI answers in memory. A GrazieChat appends message chunks as they arrive and
 * carries finished and failed flags. GrazieChatHandler keeps each chat under its UUID so that
 * later requests can look it up. grazieChatHandler fetches that handler bean from the service
 * locator.
 */
package jetbrains.youtrack.grazie.chat

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.spring.runtime.ServiceLocator
import org.springframework.stereotype.Service

/**
 * One streamed answer: the reply is assembled from the messages in arrival order.
 */
class GrazieChat(val id: UUID, val owner: XdUser) {
    /**
     * StringBuffer is synchronized, so appends from the streaming thread and reads of response
     * from another thread do not interleave.
     */
    private val parts = StringBuffer()

    val response: String get() = parts.toString()

    /**
     * Volatile, so a thread polling for the end sees the flag once it is set; the tests read
     * response only after finished is true.
     */
    @Volatile
    var finished = false

    @Volatile
    var failed = false

    fun onMessage(message: String) {
        parts.append(message)
    }

    /**
     * A failed answer is over as well.
     */
    fun onError(e: Throwable) {
        // failed is written before finished, so a reader that sees finished already sees failed.
        failed = true
        finished = true
    }
}

@Service
class GrazieChatHandler {
    private val chats = ConcurrentHashMap<UUID, GrazieChat>()

    fun addResult(chat: GrazieChat) {
        // A second chat with the same id replaces the first.
        chats[chat.id] = chat
    }

    operator fun get(id: UUID): GrazieChat? = chats[id]
}

val grazieChatHandler: GrazieChatHandler
    get() = ServiceLocator.getBean("grazieChatHandler") as GrazieChatHandler
