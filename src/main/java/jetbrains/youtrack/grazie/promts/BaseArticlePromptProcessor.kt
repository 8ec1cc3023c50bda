/*
 * Base for AI commands on articles: it resolves the command's article through findSecured, lets
 * each subclass build the task parameters from the XdBaseArticle, and returns them with the
 * article's project.
 */
package jetbrains.youtrack.grazie.promts

import jetbrains.youtrack.core.persistent.article.XdBaseArticle
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.gaprest.db.util.findSecured
import jetbrains.youtrack.grazie.api.GrazieClient
import jetbrains.youtrack.grazie.rest.AICommandWrapper
import jetbrains.youtrack.grazie.rest.ArticleAiCommand

abstract class BaseArticlePromptProcessor<T : ArticleAiCommand> : PromptsProcessor<T> {
  override fun taskParamsAndProject(wrapper: AICommandWrapper, command: T): Pair<List<GrazieClient.Param>, XdProject?> {
    val xdEntity = command.article.findSecured().xdEntity
    return extractParams(xdEntity) to xdEntity.project
  }

  /**
   * Has no default body, unlike the comment bases, so every concrete article processor must supply
   * its own parameters.
   */
  abstract fun extractParams(article: XdBaseArticle): List<GrazieClient.Param>
}
