// Stand-in for the host's user and group entities.
package jetbrains.youtrack.core.persistent.user

import jetbrains.exodus.entitystore.Entity
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdLink0_N
import kotlinx.dnq.xdRequiredStringProp
import kotlinx.dnq.xdStringProp

class XdUser(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdUser>("User")

    var login by xdRequiredStringProp()
    var admin by xdBooleanProp()
    var timeZone by xdStringProp()
    val groups by xdLink0_N(XdUserGroup)

    /** Only signed-in users keep settings of their own; the guest does not. */
    fun hasSearchRequest() = login != "guest"
}

class XdUserGroup(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdUserGroup>("UserGroup")

    var name by xdRequiredStringProp()
    var allUsersGroup by xdBooleanProp()
}
