/*
 * Base for AI command payloads that act on a comment, which is read through a delegate.
 */
package jetbrains.youtrack.grazie.rest

import jetbrains.charisma.persistent.Comment
import jetbrains.gap.resource.metadata.delegate
import jetbrains.youtrack.gaprest.RestInternal

@RestInternal
abstract class ArticleCommentAiCommand : AICommand() {
    val comment: Comment by delegate()
}
