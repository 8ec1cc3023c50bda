/*
 * One chat message; its type defaults to the user message label.
 */
package jetbrains.youtrack.grazie.client

data class GrazieMessage (val content: String, val type: String = USER_MESSAGE)
