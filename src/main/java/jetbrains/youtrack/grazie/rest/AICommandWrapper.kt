/*
 * REST payload carrying one AI command plus its id, response language and verbosity, all read
 * through delegates. Only id is writable, and access is always granted.
 */
package jetbrains.youtrack.grazie.rest

import jetbrains.gap.resource.metadata.DelegateProvider
import jetbrains.gap.resource.metadata.delegate
import jetbrains.youtrack.gaprest.RestInternal

@RestInternal
open class AICommandWrapper : DelegateProvider<AICommandWrapper>() {
    override fun isAccessible() = true

    open val command: AICommand by delegate()
    open var id: String by delegate()
    open val language: String by delegate()
    open val verbosity: Verbosity by delegate()
}
