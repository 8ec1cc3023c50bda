/*
 * Serves chat responses by id: the id is parsed as a UUID, the chat is fetched from
 * grazieChatHandler and wrapped in a ChatResponse.
 */
package jetbrains.youtrack.grazie.rest

import java.util.UUID
import javax.ws.rs.NotFoundException
import javax.ws.rs.Path
import javax.ws.rs.PathParam
import jetbrains.gap.resource.Resource
import jetbrains.gap.resource.components.ReadOnlyResourceFactory
import jetbrains.gap.resource.components.impl.delegate.SingleValueWithSubResources
import jetbrains.youtrack.grazie.chat.grazieChatHandler
import kotlin.reflect.KProperty1

object ChatResponsesResourceFactory : ReadOnlyResourceFactory<ChatEntity, List<ChatResponse>> {

    override fun getSubResourceForEntity(parent: ChatEntity, property: KProperty1<ChatEntity, List<ChatResponse>>, filter: ((ChatEntity, Any?) -> Boolean)?): Any {
        return object : Resource<ChatResponse> {
            @Path("{id}")
            fun getElementById(@PathParam("id") id: String): Any {
                // A malformed id makes UUID.fromString throw IllegalArgumentException; a
                // well-formed id with no stored chat gives a 404.
                val message = grazieChatHandler.get(UUID.fromString(id)) ?: throw NotFoundException()
                return SingleValueWithSubResources(ChatResponse(id, message))
            }
        }
    }
}
