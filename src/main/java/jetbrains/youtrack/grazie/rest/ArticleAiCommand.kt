/*
 * Base for AI command payloads that act on an article, which is read through a delegate.
 */
package jetbrains.youtrack.grazie.rest

import jetbrains.gap.resource.metadata.delegate
import jetbrains.youtrack.article.gaprest.Article
import jetbrains.youtrack.gaprest.RestInternal

@RestInternal
abstract class ArticleAiCommand : AICommand() {
    open val article: Article by delegate()
}
