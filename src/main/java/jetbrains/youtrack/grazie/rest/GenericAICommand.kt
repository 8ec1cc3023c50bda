/*
 * Adds an optional text field, stored through delegate, to AICommand.
 */
package jetbrains.youtrack.grazie.rest

import jetbrains.gap.resource.metadata.delegate
import jetbrains.youtrack.gaprest.RestInternal

@RestInternal
open class GenericAICommand : AICommand() {
    open val text by delegate<String?>()
}
