/*
 * Spring service that binds the ConvinceComment command to its comment-writing task id, reusing
 * the issue-comment base to send the comment text.
 */
package jetbrains.youtrack.grazie.promts

import jetbrains.youtrack.grazie.rest.ConvinceComment

import org.springframework.stereotype.Service

@Service
class ConvinceCommentPromptProcessor : BaseIssueCommentPromptProcessor<ConvinceComment>() {
  override val promptClass: Class<ConvinceComment>
    get() = ConvinceComment::class.java

  override val taskId: String
    get() = "text-write:llm-youtrack-comment-convince"
}
