/*
 * Spring service that maps the PoliteArticleComment command to a polite tone-change task for
 * article comments and reuses the article-comment base processor for everything else.
 */
package jetbrains.youtrack.grazie.promts

import jetbrains.youtrack.grazie.rest.PoliteArticleComment
import org.springframework.stereotype.Service

@Service
class PoliteArticleCommentPromptProcessor : BaseArticleCommentPromptProcessor<PoliteArticleComment>() {
  override val promptClass: Class<PoliteArticleComment> = PoliteArticleComment::class.java
  override val taskId: String = "text-change-tone:llm-youtrack-article-comment-polite"
}
