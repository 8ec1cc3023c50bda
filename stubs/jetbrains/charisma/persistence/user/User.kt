// Stand-in for the host's REST user and group entities.
package jetbrains.charisma.persistence.user

import jetbrains.charisma.main.entityDelegate
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.gaprest.db.DatabaseEntity

class User : DatabaseEntity() {
    override val xdEntity: XdUser by entityDelegate()
    val login get() = xdEntity.login
}

class UserGroup : DatabaseEntity() {
    override val xdEntity: XdUserGroup by entityDelegate()
    val name get() = xdEntity.name
}
