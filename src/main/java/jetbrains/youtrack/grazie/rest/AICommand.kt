/*
 * Abstract base for AI command REST payloads, with a delegated id. Access is always granted.
 */
package jetbrains.youtrack.grazie.rest

import jetbrains.gap.resource.metadata.DelegateProvider
import jetbrains.gap.resource.metadata.delegate
import jetbrains.youtrack.gaprest.RestInternal

@RestInternal
abstract class AICommand : DelegateProvider<AICommand>() {
    override fun isAccessible() = true

    var id: String by delegate()
}
