// Stand-in for the host's REST layer over the store: a REST entity backed by a stored entity.
package jetbrains.youtrack.gaprest.db

import com.fasterxml.jackson.annotation.JsonIgnore
import jetbrains.charisma.persistent.visibility.LimitedVisibility
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security
import kotlin.reflect.KClass
import kotlinx.dnq.XdEntity

abstract class DatabaseEntity : jetbrains.gap.resource.Entity() {
    @get:JsonIgnore
    lateinit var entity: Entity

    abstract val xdEntity: XdEntity

    /** The stored entity's id, or the id a request body refers to. */
    open val id: String get() = if (this::entity.isInitialized) entity.id else map["id"] as String

    override fun isAccessible() = security.canAccess(loggedInUser, xdEntity, Operation.READ)
}

object XodusDatabase {
    fun <T : DatabaseEntity> wrap(type: Class<T>, entity: Entity): T = type.getDeclaredConstructor().newInstance().also { it.entity = entity }

    /** A visibility whose users and groups are the named links of the entity. */
    fun wrap(type: KClass<out LimitedVisibility>, entity: Entity, usersLink: String, groupsLink: String, fixedGroups: List<Any>, owner: Any?): Any =
        LimitedVisibility().also {
            it.owner = entity
            it.usersLink = usersLink
            it.groupsLink = groupsLink
        }
}
