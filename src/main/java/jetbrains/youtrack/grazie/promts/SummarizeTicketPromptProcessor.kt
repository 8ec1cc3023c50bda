/*
 * Spring service that builds ticket-summary task parameters from an issue: its type, one combined
 * text of summary, description and comments, and the display language.
 */
package jetbrains.youtrack.grazie.promts

import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.security.filterReadAccessible
import jetbrains.youtrack.grazie.api.GrazieClient
import jetbrains.youtrack.grazie.rest.SummarizeTicket
import jetbrains.youtrack.persistent.comments
import kotlinx.dnq.query.asSequence
import org.springframework.stereotype.Service

@Service
class SummarizeTicketPromptProcessor : BasicIssuePromptProcessor<SummarizeTicket>() {
  override val promptClass: Class<SummarizeTicket> = SummarizeTicket::class.java
  override val taskId: String = "text-summarize:llm-youtrack-ticket"
  override fun extractParams(issue: XdIssue): List<GrazieClient.Param> {
    // Content joins the summary, the description, then each visible comment's text with newlines,
    // so "S", "D" and comments "a", "b" give "S\nD\na\nb".
    return listOf(
      GrazieClient.Param("type", issue.type),
      GrazieClient.Param("content", issue.summary + "\n" +  issue.description + "\n" + getVisibleComments(issue).map { c -> c.text }.joinToString ("\n")),
      GrazieClient.Param("lang", localizer.locale.displayLanguage),
    )
  }

  /**
   * Only comments that pass filterReadAccessible are included in the combined content.
   */
  private fun getVisibleComments(issue: XdIssue) = issue.comments.asSequence().filterReadAccessible()
}
