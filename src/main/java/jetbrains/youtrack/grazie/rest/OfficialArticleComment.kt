/*
 * Concrete article-comment AI command type adding no members to ArticleCommentAiCommand.
 */
package jetbrains.youtrack.grazie.rest

import jetbrains.youtrack.gaprest.RestInternal

@RestInternal
class OfficialArticleComment : ArticleCommentAiCommand()
