/*
 * Spring service that binds FixGrammarAndTypoInComment to the grammar and spelling task for issue
 * comments, with the text parameter and project supplied by the issue-comment base.
 */
package jetbrains.youtrack.grazie.promts

import jetbrains.youtrack.grazie.rest.FixGrammarAndTypoInComment

import org.springframework.stereotype.Service

@Service
class FixGrammarAndTypoInCommentPromptProcessor : BaseIssueCommentPromptProcessor<FixGrammarAndTypoInComment>() {
  override val promptClass: Class<FixGrammarAndTypoInComment>
    get() = FixGrammarAndTypoInComment::class.java

  override val taskId: String
    get() = "text-improve:llm-youtrack-fix-grammar-and-spelling"
}
