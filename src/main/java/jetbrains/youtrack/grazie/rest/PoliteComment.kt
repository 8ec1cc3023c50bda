/*
 * Another issue-comment AI command type, inheriting the comment property from
 * IssueCommentAiCommand.
 */
package jetbrains.youtrack.grazie.rest

import jetbrains.youtrack.gaprest.RestInternal

@RestInternal
class PoliteComment : IssueCommentAiCommand()
