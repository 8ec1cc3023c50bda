package jetbrains.youtrack.grazie.rest

import jetbrains.gap.resource.metadata.delegate
import jetbrains.youtrack.gaprest.RestInternal

/**
 * Translates the finished answer with id messageId into language.
 */
@RestInternal
class TranslatePrevAnswerToLanguage : AICommand() {
    val messageId: String by delegate()
    val language: String by delegate()
}
