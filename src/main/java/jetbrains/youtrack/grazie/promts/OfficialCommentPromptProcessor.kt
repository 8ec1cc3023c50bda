/*
 * Spring service that binds the OfficialComment command to its issue-comment tone-change task id
 * and reuses the issue-comment base processor for the rest.
 */
package jetbrains.youtrack.grazie.promts

import jetbrains.youtrack.grazie.rest.OfficialComment
import org.springframework.stereotype.Service

@Service
class OfficialCommentPromptProcessor : BaseIssueCommentPromptProcessor<OfficialComment>() {
  override val promptClass: Class<OfficialComment> = OfficialComment::class.java
  override val taskId: String = "text-change-tone:llm-youtrack-official"
}
