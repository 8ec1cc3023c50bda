/*
 * Spring service that pairs the PoliteComment command with a polite tone-change task id, while the
 * issue-comment base processor supplies the rest.
 */
package jetbrains.youtrack.grazie.promts

import jetbrains.youtrack.grazie.rest.PoliteComment
import org.springframework.stereotype.Service

@Service
class PoliteCommentPromptProcessor : BaseIssueCommentPromptProcessor<PoliteComment>() {
  override val promptClass: Class<PoliteComment> = PoliteComment::class.java
  override val taskId: String = "text-change-tone:llm-youtrack-polite"
}
