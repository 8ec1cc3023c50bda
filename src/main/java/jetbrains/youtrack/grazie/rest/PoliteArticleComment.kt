/*
 * Another article-comment AI command type, inheriting all behaviour from ArticleCommentAiCommand.
 */
package jetbrains.youtrack.grazie.rest

import jetbrains.youtrack.gaprest.RestInternal

@RestInternal
class PoliteArticleComment : ArticleCommentAiCommand()
