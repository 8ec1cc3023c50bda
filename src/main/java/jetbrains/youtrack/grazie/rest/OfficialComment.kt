/*
 * Concrete issue-comment AI command type with no members beyond IssueCommentAiCommand.
 */
package jetbrains.youtrack.grazie.rest

import jetbrains.youtrack.gaprest.RestInternal

@RestInternal
class OfficialComment : IssueCommentAiCommand()
