/*
 * Immutable value that pairs a prompt text with an integer priority.
 */
package jetbrains.youtrack.grazie.promts

data class SystemPrompt(val priority: Int, val text: String)
