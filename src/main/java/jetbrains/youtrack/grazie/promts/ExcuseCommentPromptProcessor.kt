/*
 * Spring service that binds the ExcuseComment command to its comment-writing task id, reusing the
 * issue-comment base to send the comment text.
 */
package jetbrains.youtrack.grazie.promts

import jetbrains.youtrack.grazie.rest.ExcuseComment

import org.springframework.stereotype.Service

@Service
class ExcuseCommentPromptProcessor : BaseIssueCommentPromptProcessor<ExcuseComment>() {
  override val promptClass: Class<ExcuseComment>
    get() = ExcuseComment::class.java

  override val taskId: String
    get() = "text-write:llm-youtrack-comment-excuse"
}
