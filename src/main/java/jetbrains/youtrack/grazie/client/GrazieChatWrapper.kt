/*
 * Pairs a chat with a profile name; fromMessage puts all system prompts before the user messages,
 * and each group keeps its order.
 */
package jetbrains.youtrack.grazie.client

import jetbrains.youtrack.grazie.promts.ChatProfile

data class GrazieChatWrapper(val chat: GrazieChat, val profile: String) : GrazieEntity {
    companion object {
        fun fromMessage(profile: ChatProfile, systemPrompts: Collection<String>, userMessages: Collection<String>): GrazieChatWrapper {
            // If separateSystemPrompts is false, the system prompts are typed as user messages
            // too.
            val chat = GrazieChat(systemPrompts.map { GrazieMessage(it, if (profile.separateSystemPrompts) SYSTEM_MESSAGE else USER_MESSAGE) } + userMessages.map { GrazieMessage(it) })
            return GrazieChatWrapper(chat, profile.profileName)
        }
    }
}
