/*
 * Spring service that binds OfficialArticleComment to the official tone-change task for article
 * comments, with the text and project taken from the article-comment base.
 */
package jetbrains.youtrack.grazie.promts

import jetbrains.youtrack.grazie.rest.OfficialArticleComment

import org.springframework.stereotype.Service

@Service
class OfficialArticleCommentPromptProcessor : BaseArticleCommentPromptProcessor<OfficialArticleComment>() {
  override val promptClass: Class<OfficialArticleComment>
    get() = OfficialArticleComment::class.java

  override val taskId: String
    get() = "text-change-tone:llm-youtrack-article-comment-official"
}
