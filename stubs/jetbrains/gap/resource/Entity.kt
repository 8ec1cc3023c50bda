// Stand-in for the host's REST layer (jetbrains.gap): the base of every REST entity. An entity read
// from a request body keeps its fields in map, and reports them through provides.
package jetbrains.gap.resource

import com.fasterxml.jackson.annotation.JsonIgnore
import jetbrains.gap.resource.pojo.POJO
import kotlin.reflect.KMutableProperty1
import kotlin.reflect.KProperty

abstract class Entity : POJO {
    @get:JsonIgnore
    override val map: MutableMap<String, Any?> = LinkedHashMap()

    internal var fromJson = false

    val `$type`: String get() = map["\$type"] as? String ?: javaClass.simpleName

    protected open fun isAccessible(): Boolean = true

    fun canAccess() = isAccessible()

    open fun canUpdate() = isAccessible()

    open fun updateFrom(that: Entity) {}

    fun provides(property: KProperty<*>) = map.containsKey(property.name)
}

interface Resource<T : Entity>

annotation class SecondarySerializer

fun <T : Entity, V> T.apply(that: Entity, property: KMutableProperty1<T, V>) {
    @Suppress("UNCHECKED_CAST")
    if (that.provides(property)) property.set(this, property.get(that as T))
}
