// Stand-in for the host's REST helpers: a singleton entity and a property delegating to another.
package jetbrains.youtrack.gaprest.util

import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.metadata.DelegateProvider
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KMutableProperty0
import kotlin.reflect.KProperty

abstract class SingletonEntity : DelegateProvider<SingletonEntity>()

fun <T> delegateTo(target: () -> KMutableProperty0<T>) = object : ReadWriteProperty<Entity, T> {
    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Entity, property: KProperty<*>) = if (thisRef.fromJson) thisRef.map[property.name] as T else target().get()

    override fun setValue(thisRef: Entity, property: KProperty<*>, value: T) {
        if (thisRef.fromJson) thisRef.map[property.name] = value else target().set(value)
    }
}
