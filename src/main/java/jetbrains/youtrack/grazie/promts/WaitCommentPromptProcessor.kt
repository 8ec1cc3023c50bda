/*
 * Binds the WaitComment prompt to its Grazie task id, and everything else is inherited from
 * BaseIssueCommentPromptProcessor.
 */
package jetbrains.youtrack.grazie.promts

import jetbrains.youtrack.grazie.rest.WaitComment

import org.springframework.stereotype.Service

@Service
class WaitCommentPromptProcessor : BaseIssueCommentPromptProcessor<WaitComment>() {
    override val promptClass = WaitComment::class.java
    override val taskId = "text-write:llm-youtrack-comment-wait"
}
