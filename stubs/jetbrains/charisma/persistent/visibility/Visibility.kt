// Stand-in for the host's visibility entities: everyone, or the listed users and groups.
package jetbrains.charisma.persistent.visibility

import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.persistence.user.UserGroup
import jetbrains.exodus.entitystore.Entity
import jetbrains.gap.resource.metadata.DelegateProvider
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.util.find

abstract class Visibility : DelegateProvider<Visibility>()

class UnlimitedVisibility : Visibility()

class LimitedVisibility : Visibility() {
    internal var owner: Entity? = null
    internal var usersLink = ""
    internal var groupsLink = ""

    @Suppress("UNCHECKED_CAST")
    val permittedUsers: List<User>
        get() = if (fromJson) map["permittedUsers"] as List<User>? ?: emptyList() else
            owner!!.getLinks(usersLink).map { XodusDatabase.wrap(User::class.java, it) }

    @Suppress("UNCHECKED_CAST")
    val permittedGroups: List<UserGroup>
        get() = if (fromJson) map["permittedGroups"] as List<UserGroup>? ?: emptyList() else
            owner!!.getLinks(groupsLink).map { XodusDatabase.wrap(UserGroup::class.java, it) }

    override fun updateFrom(that: jetbrains.gap.resource.Entity) {
        that as LimitedVisibility
        owner!!.setLinks(usersLink, that.permittedUsers.map { it.find().entity })
        owner!!.setLinks(groupsLink, that.permittedGroups.map { it.find().entity })
    }
}
