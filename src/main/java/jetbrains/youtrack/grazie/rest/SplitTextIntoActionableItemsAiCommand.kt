/*
 * AI command carrying a plain text input bound through a delegated property rather than an entity.
 */
package jetbrains.youtrack.grazie.rest

import jetbrains.gap.resource.metadata.delegate
import jetbrains.youtrack.gaprest.RestInternal

@RestInternal
class SplitTextIntoActionableItemsAiCommand : AICommand() {
    val text: String by delegate()
}
