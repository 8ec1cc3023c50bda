/*
 * Spring service that sends a command's raw text to the actionable-items split task; it is open so
 * it can be subclassed.
 */
package jetbrains.youtrack.grazie.promts

import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.grazie.api.GrazieClient
import jetbrains.youtrack.grazie.rest.AICommandWrapper
import jetbrains.youtrack.grazie.rest.SplitTextIntoActionableItemsAiCommand
import org.springframework.stereotype.Service

@Service
open class SplitTextIntoActionableItemsPromptProcessor : PromptsProcessor<SplitTextIntoActionableItemsAiCommand> {
  override val promptClass: Class<SplitTextIntoActionableItemsAiCommand> = SplitTextIntoActionableItemsAiCommand::class.java
  override val taskId: String = "text-split-actionable-items:default"
  /**
   * Only the command text is passed, as parameter "text", and the project slot is null, so no
   * project is tied to the request.
   */
  override fun taskParamsAndProject(
    wrapper: AICommandWrapper,
    command: SplitTextIntoActionableItemsAiCommand
  ): Pair<List<GrazieClient.Param>, XdProject?> =
    listOf(GrazieClient.Param("text", command.text)) to null
}
