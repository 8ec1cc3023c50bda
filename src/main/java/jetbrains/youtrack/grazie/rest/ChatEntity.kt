/*
 * Singleton REST entity for the AI chat, accessible only when the logged-in user's Grazie profile
 * is enabled.
 */
package jetbrains.youtrack.grazie.rest

import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.gaprest.util.SingletonEntity

open class ChatEntity : SingletonEntity() {
    override fun isAccessible(): Boolean {
        return getGrazieUserProfileService().getProfile(loggedInUser).enabled
    }

    /**
     * The delegate defaults to an empty list and has ChatResponsesResourceFactory attached as its
     * resource.
     */
    open val responses: List<ChatResponse> by readOnlyDelegate { emptyList<ChatResponse>() }.resource(ChatResponsesResourceFactory)
}
