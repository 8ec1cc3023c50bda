/*
 * Spring service that supplies the article-summary task parameters by overriding extractParams of
 * the article base processor.
 */
package jetbrains.youtrack.grazie.promts

import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.persistent.article.XdBaseArticle
import jetbrains.youtrack.grazie.api.GrazieClient
import jetbrains.youtrack.grazie.rest.SummarizeArticle
import org.springframework.stereotype.Service

@Service
class SummarizeArticlePromptProcessor : BaseArticlePromptProcessor<SummarizeArticle>() {
  override val promptClass: Class<SummarizeArticle> = SummarizeArticle::class.java
  override val taskId: String = "text-summarize:llm-youtrack-article"
  /**
   * Content is the summary and description joined by a newline, so "Setup" and "Run it" give
   * "Setup\nRun it". lang is the localizer locale's display language.
   */
  override fun extractParams(article: XdBaseArticle): List<GrazieClient.Param> {
    return listOf(
      GrazieClient.Param("content", article.summary + "\n" +  article.description),
      GrazieClient.Param("lang", localizer.locale.displayLanguage),
    )
  }
}
