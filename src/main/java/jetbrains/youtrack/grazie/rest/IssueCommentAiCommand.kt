/*
 * Base for AI commands that act on an issue comment, which is bound through a delegated comment
 * property.
 */
package jetbrains.youtrack.grazie.rest

import jetbrains.charisma.persistent.Comment
import jetbrains.gap.resource.metadata.delegate

import jetbrains.youtrack.gaprest.RestInternal

@RestInternal
abstract class IssueCommentAiCommand : AICommand() {
    val comment: Comment by delegate()
}
