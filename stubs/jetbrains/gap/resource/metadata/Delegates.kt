// Stand-in for the host's REST layer (jetbrains.gap): property delegates of REST entities. An
// entity read from JSON answers every property from its fields.
package jetbrains.gap.resource.metadata

import jetbrains.charisma.main.ChildResourceFactory
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.components.ReadOnlyResourceFactory
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import kotlin.properties.ReadOnlyProperty
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

abstract class DelegateProvider<T> : Entity()

@Suppress("UNCHECKED_CAST")
class FieldDelegate<T> : ReadWriteProperty<Entity, T> {
    override fun getValue(thisRef: Entity, property: KProperty<*>) = thisRef.map[property.name] as T

    override fun setValue(thisRef: Entity, property: KProperty<*>, value: T) {
        thisRef.map[property.name] = value
    }
}

fun <T> delegate() = FieldDelegate<T>()

class ReadOnlyDelegate<T>(var factory: ReadOnlyResourceFactory<*, *>?, private val value: () -> T) : ReadOnlyProperty<Entity, T> {
    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Entity, property: KProperty<*>) = if (thisRef.fromJson) thisRef.map[property.name] as T else value()

    fun resource(factory: ReadOnlyResourceFactory<*, *>) = also { it.factory = factory }
}

fun <T> readOnlyDelegate(factory: ReadOnlyResourceFactory<*, *>? = null, value: () -> T) = ReadOnlyDelegate(factory, value)

/** A property stored on the database entity under its own name or the one given to by. */
class StoredDelegate<T>(private val default: T) : ReadWriteProperty<Entity, T> {
    private var storedName: String? = null

    fun by(name: String) = also { storedName = name }

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Entity, property: KProperty<*>) = (if (thisRef.fromJson) thisRef.map[property.name] else
        (thisRef as DatabaseEntity).entity.getProperty(storedName ?: property.name)) as T? ?: default

    override fun setValue(thisRef: Entity, property: KProperty<*>, value: T) {
        if (thisRef.fromJson) thisRef.map[property.name] = value else (thisRef as DatabaseEntity).entity.setProperty(storedName ?: property.name, value)
    }
}

fun boolean() = StoredDelegate(false)

fun string() = StoredDelegate<String?>(null)

class LinkMetaData(val resourceFactory: ChildResourceFactory)

abstract class LinkDelegate<R : Entity, T>(val metaData: LinkMetaData) : ReadWriteProperty<R, T?>

fun <R : Entity, T> nullableDelegate(create: () -> ReadWriteProperty<R, T?>): ReadWriteProperty<R, T?> {
    val link = create()
    return object : ReadWriteProperty<R, T?> {
        @Suppress("UNCHECKED_CAST")
        override fun getValue(thisRef: R, property: KProperty<*>) = if (thisRef.fromJson) thisRef.map[property.name] as T? else link.getValue(thisRef, property)

        override fun setValue(thisRef: R, property: KProperty<*>, value: T?) {
            if (thisRef.fromJson) thisRef.map[property.name] = value else link.setValue(thisRef, property, value)
        }
    }
}
