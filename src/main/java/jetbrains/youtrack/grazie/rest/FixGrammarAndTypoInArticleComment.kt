/*
 * Declares a memberless REST command type built on ArticleCommentAiCommand.
 */
package jetbrains.youtrack.grazie.rest

import jetbrains.youtrack.gaprest.RestInternal

@RestInternal
open class FixGrammarAndTypoInArticleComment : ArticleCommentAiCommand()
