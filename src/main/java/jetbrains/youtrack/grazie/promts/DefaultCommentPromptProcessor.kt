/*
 * Spring service that binds the DefaultComment command to the generic comment-writing task,
 * reusing the issue-comment base to send the comment text.
 */
package jetbrains.youtrack.grazie.promts

import jetbrains.youtrack.grazie.rest.DefaultComment

import org.springframework.stereotype.Service

@Service
class DefaultCommentPromptProcessor : BaseIssueCommentPromptProcessor<DefaultComment>() {
  override val promptClass: Class<DefaultComment>
    get() = DefaultComment::class.java

  override val taskId: String
    get() = "text-write:llm-youtrack-comment-generic"
}
