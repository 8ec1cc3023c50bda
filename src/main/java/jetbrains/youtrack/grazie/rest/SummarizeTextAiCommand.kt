/*
 * AI command whose only input is a text string bound by delegate.
 */
package jetbrains.youtrack.grazie.rest

import jetbrains.gap.resource.metadata.delegate
import jetbrains.youtrack.gaprest.RestInternal

@RestInternal
class SummarizeTextAiCommand : AICommand() {
    val text: String by delegate()
}
