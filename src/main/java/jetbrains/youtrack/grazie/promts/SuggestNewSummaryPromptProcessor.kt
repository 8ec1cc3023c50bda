/*
 * Spring service whose extractParams turns an issue into parameters for the issue-description
 * summary task, as an override on the basic issue base processor.
 */
package jetbrains.youtrack.grazie.promts

import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.grazie.api.GrazieClient
import jetbrains.youtrack.grazie.rest.SuggestNewSummary
import org.springframework.stereotype.Service

@Service
class SuggestNewSummaryPromptProcessor : BasicIssuePromptProcessor<SuggestNewSummary>() {
  override val promptClass: Class<SuggestNewSummary> = SuggestNewSummary::class.java
  override val taskId: String = "text-summarize:llm-youtrack-issue-description"
  /**
   * Sends the issue type, the description converted with toString, and the display language of the
   * current localizer locale.
   */
  override fun extractParams(issue: XdIssue): List<GrazieClient.Param> {
    return listOf(
      GrazieClient.Param("type", issue.type),
      GrazieClient.Param("content", issue.description.toString()),
      GrazieClient.Param("lang", localizer.locale.displayLanguage),
    )
  }
}
