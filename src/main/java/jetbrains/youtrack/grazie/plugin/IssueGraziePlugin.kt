/*
 * Provides a REST-internal view of an issue's Grazie state. The view is readable only by users
 * with read access to the issue.
 */
package jetbrains.youtrack.grazie.plugin

import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.persistent.IssuePlugin
import jetbrains.gap.resource.SecondarySerializer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.grazie.persistance.disableGrazie
import jetbrains.youtrack.persistent.isAccessible

@RestInternal
@SecondarySerializer
open class IssueGraziePlugin : DatabaseEntity(), IssuePlugin {
    override val xdEntity: XdIssue by entityDelegate()
    override fun isAccessible(): Boolean = xdEntity.isAccessible(Operation.READ)
    /**
     * Both conditions are required: if the global flag is off, Grazie counts as enabled even in a
     * project marked disableGrazie.
     */
    val disabled: Boolean get() {
        return xdEntity.project.disableGrazie && grazieSensitiveProjectsFlag.isEnabled
    }
}
