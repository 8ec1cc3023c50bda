/*
 * Article AI command type declaring nothing beyond what ArticleAiCommand provides.
 */
package jetbrains.youtrack.grazie.rest

import jetbrains.youtrack.gaprest.RestInternal

@RestInternal
class SummarizeArticle : ArticleAiCommand()
