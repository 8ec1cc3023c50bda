/*
 * Project-level plugin entity that carries one boolean, a per-project switch serialized as
 * disableGrazie, on top of the XdProject it is bound to through entityDelegate. Reading it
 * requires READ access to that project for the logged-in user, and writing requires UPDATE. An
 * update copies only that flag from the incoming entity, so no other project data can change
 * through it.
 */
package jetbrains.youtrack.grazie.plugin

import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.persistent.ProjectPlugin
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.SecondarySerializer
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.boolean
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.isAccessible
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.gaprest.db.DatabaseEntity

@SecondarySerializer
class ProjectGraziePlugin : DatabaseEntity(), ProjectPlugin {
  override val xdEntity: XdProject by entityDelegate()
  var disabled: Boolean by boolean().by("disableGrazie")

  override fun isAccessible(): Boolean = xdEntity.isAccessible(Operation.READ, loggedInUser)

  override fun canUpdate(): Boolean = xdEntity.isAccessible(Operation.UPDATE, loggedInUser)

  override fun updateFrom(that: Entity) {
    apply(that, ProjectGraziePlugin::disabled)
  }
}
