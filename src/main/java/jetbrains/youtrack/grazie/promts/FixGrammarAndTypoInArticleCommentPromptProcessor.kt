/*
 * Spring service that binds FixGrammarAndTypoInArticleComment to the grammar and spelling task for
 * article comments; its parameters and project come from the article-comment base, which sends the
 * comment text.
 */
package jetbrains.youtrack.grazie.promts

import jetbrains.youtrack.grazie.rest.FixGrammarAndTypoInArticleComment

import org.springframework.stereotype.Service

@Service
class FixGrammarAndTypoInArticleCommentPromptProcessor : BaseArticleCommentPromptProcessor<FixGrammarAndTypoInArticleComment>() {
  override val promptClass: Class<FixGrammarAndTypoInArticleComment>
    get() = FixGrammarAndTypoInArticleComment::class.java

  override val taskId: String
    get() = "text-improve:llm-youtrack-article-comment-fix-grammar-and-spelling"
}
