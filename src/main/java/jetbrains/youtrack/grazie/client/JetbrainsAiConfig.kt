/*
 * Wraps the list of AI service endpoints, empty when none are given.
 */
package jetbrains.youtrack.grazie.client

data class JetbrainsAiConfig(
  val urls: List<JetBrainsAiUrl> = emptyList()
)
