package jetbrains.youtrack.grazie.client

/**
 * The messages of one chat request, system prompts first.
 */
data class GrazieChat(val messages: List<GrazieMessage>)
