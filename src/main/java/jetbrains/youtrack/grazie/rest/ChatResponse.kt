/*
 * Wraps a Grazie chat as a REST view that shows its reply only once finished and lets the owner
 * report that the reply was applied.
 */
package jetbrains.youtrack.grazie.rest

import com.fasterxml.jackson.annotation.JsonIgnore
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.metadata.DelegateProvider
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.grazie.chat.GrazieChat
import jetbrains.youtrack.grazie.service.grazieUsageService

@RestInternal
open class ChatResponse(responseId: String? = null, @get:JsonIgnore val response: GrazieChat? = null) : DelegateProvider<ChatResponse>() {

    open val id: String = responseId ?: "unknown"
    /**
     * Until the chat is finished, or with no chat at all, the message is an empty string.
     */
    open val message by readOnlyDelegate { if (response?.finished == true) response.response else "" }
    open val finished by readOnlyDelegate { response?.finished ?: false }
    open val failed by readOnlyDelegate { response?.failed ?: false }
    open val applied by readOnlyDelegate { false }

    protected override fun isAccessible() = loggedInUser == response?.owner

    override fun updateFrom(that: Entity) {
        // Only an update that supplies applied=true calls onApply with this id; nothing is stored,
        // so applied still reads false afterwards.
        if (that.provides(ChatResponse::applied)) {
            if ((that as? ChatResponse)?.applied == true) {
                grazieUsageService.onApply(id)
            }
        }
    }
}
