/*
 * Spring service that maps a free-text summarize command to the default Grazie summarize task and
 * builds every parameter directly from the command.
 */
package jetbrains.youtrack.grazie.promts

import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.grazie.api.GrazieClient
import jetbrains.youtrack.grazie.rest.AICommandWrapper
import jetbrains.youtrack.grazie.rest.SummarizeTextAiCommand
import org.springframework.stereotype.Service

@Service
open class SummarizeTextPromptProcessor : PromptsProcessor<SummarizeTextAiCommand> {
  override val promptClass: Class<SummarizeTextAiCommand> = SummarizeTextAiCommand::class.java
  override val taskId: String = "text-summarize:llm-grazie-default"

  /**
   * Passes the text, the localizer display language, and words "40" with the extra "int" argument.
   * The project is null here.
   */
  override fun taskParamsAndProject(
    wrapper: AICommandWrapper,
    command: SummarizeTextAiCommand
  ): Pair<List<GrazieClient.Param>, XdProject?> =
    listOf(
      GrazieClient.Param("text", command.text),
      GrazieClient.Param("lang", localizer.locale.displayLanguage),
      GrazieClient.Param("words", "40", "int")
    ) to null
}
