/*
 * One AI service endpoint: URL, priority and deprecated flag, each with a default.
 */
package jetbrains.youtrack.grazie.client

data class JetBrainsAiUrl(
  val url: String = "",
  val priority: Int = 0,
  val deprecated: Boolean = false,
)
