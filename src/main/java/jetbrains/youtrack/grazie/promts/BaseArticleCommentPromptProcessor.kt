/*
 * Base for AI commands on article comments. It loads the command's comment through findSecured and
 * casts it to XdBaseArticleComment. It then hands the comment to extractParams and pairs the
 * resulting parameters with the comment's project.
 */
package jetbrains.youtrack.grazie.promts

import jetbrains.youtrack.article.persistent.XdBaseArticleComment
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.gaprest.db.util.findSecured
import jetbrains.youtrack.grazie.api.GrazieClient
import jetbrains.youtrack.grazie.rest.AICommandWrapper
import jetbrains.youtrack.grazie.rest.ArticleCommentAiCommand

abstract class BaseArticleCommentPromptProcessor<T : ArticleCommentAiCommand> : PromptsProcessor<T> {
  override fun taskParamsAndProject(wrapper: AICommandWrapper, command: T): Pair<List<GrazieClient.Param>, XdProject?> {
    val xdEntity = command.comment.findSecured().xdEntity as XdBaseArticleComment
    return extractParams(xdEntity) to xdEntity.project
  }

  /**
   * By default sends a single text parameter, with a null comment text sent as an empty string;
   * subclasses may override this to add more.
   */
  open fun extractParams(comment: XdBaseArticleComment): List<GrazieClient.Param> {
    return listOf(
      GrazieClient.Param("text", comment.text ?: "")
    )
  }
}
