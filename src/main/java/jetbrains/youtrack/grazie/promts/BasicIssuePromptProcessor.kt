/*
 * Base for AI commands on a single issue: it loads the ticket, rejects callers without READ
 * access, and pairs the subclass-built parameters with the issue's project. It also gives
 * subclasses the issue's type name for use in their parameters.
 */
package jetbrains.youtrack.grazie.promts

import javax.ws.rs.ForbiddenException

import jetbrains.charisma.customfields.predefined.issueType
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.gaprest.db.util.find
import jetbrains.youtrack.grazie.api.GrazieClient
import jetbrains.youtrack.grazie.rest.AICommandWrapper
import jetbrains.youtrack.grazie.rest.TicketAiCommand
import jetbrains.youtrack.persistent.isAccessible

abstract class BasicIssuePromptProcessor<T : TicketAiCommand> : PromptsProcessor<T> {
  override fun taskParamsAndProject(wrapper: AICommandWrapper, command: T): Pair<List<GrazieClient.Param>, XdProject?> {
    val issue = command.ticket.find().xdEntity
    // A failed READ check throws ForbiddenException, which JAX-RS turns into an HTTP 403 before
    // any parameters are built.
    if (!issue.isAccessible(Operation.READ)) {
      throw ForbiddenException()
    }
    return extractParams(issue) to issue.project
  }

  abstract fun extractParams(issue: XdIssue): List<GrazieClient.Param>

  /**
   * Value of the predefined issue type field in the issue's project; it falls back to "Issue" when
   * the project has no such field or the value string is null.
   */
  protected val XdIssue.type: String
    get() {
      val field = issueType.getProjectField(project)
      return field?.getValueString(this) ?: "Issue"
    }
}
