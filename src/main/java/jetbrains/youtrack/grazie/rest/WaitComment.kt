/*
 * An internal REST command that adds nothing to IssueCommentAiCommand and stays open for
 * subclasses.
 */
package jetbrains.youtrack.grazie.rest

import jetbrains.youtrack.gaprest.RestInternal

@RestInternal
open class WaitComment : IssueCommentAiCommand()
