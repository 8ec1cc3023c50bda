// Stand-in for the host's persistence library (kotlinx.dnq): entity wrappers, entity types and
// property and link delegates over the in-memory store.
package kotlinx.dnq

import java.util.concurrent.ConcurrentHashMap
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityStore
import kotlin.properties.ReadOnlyProperty
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import kotlin.reflect.KProperty1
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.query.XdQuery
import org.joda.time.DateTime

abstract class XdEntity(val entity: Entity) {
    open fun constructor() {}

    override fun equals(other: Any?) = other is XdEntity && other.entity.id == entity.id

    override fun hashCode() = entity.id.hashCode()
}

abstract class XdEntityType<T : XdEntity>(val entityType: String) {
    private val wrapper = javaClass.enclosingClass.getConstructor(Entity::class.java)

    init {
        types[entityType] = this
    }

    @Suppress("UNCHECKED_CAST")
    fun wrap(entity: Entity): T = wrapper.newInstance(entity) as T

    fun all(): XdQuery<T> = XdQuery { EntityStore.ofType(entityType).map(::wrap) }

    fun new(id: String? = null, init: T.() -> Unit = {}): T = wrap(EntityStore.create(entityType, id)).apply {
        constructor()
        init()
    }

    companion object {
        private val types = ConcurrentHashMap<String, XdEntityType<*>>()

        fun wrap(entity: Entity): XdEntity? = types[entity.type]?.wrap(entity)
    }
}

open class XdNaturalEntityType<T : XdEntity>(entityType: String, storeContainer: Any? = null) : XdEntityType<T>(entityType)

interface XdModelPlugin {
    val typeExtensions: List<KProperty1<out XdEntity, *>>
}

/** The host's model: the extension properties that plug-ins registered. */
object XdModel {
    val typeExtensions = mutableListOf<KProperty1<out XdEntity, *>>()
}

class XdProperty<T>(private val default: T) : ReadWriteProperty<XdEntity, T> {
    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: XdEntity, property: KProperty<*>) = (thisRef.entity.getProperty(property.name) ?: default) as T

    override fun setValue(thisRef: XdEntity, property: KProperty<*>, value: T) = thisRef.entity.setProperty(property.name, value)
}

fun xdBooleanProp() = XdProperty(false)
fun xdDoubleProp() = XdProperty(0.0)
fun xdLongProp() = XdProperty(0L)
fun xdStringProp() = XdProperty<String?>(null)
/**
 * An unset required string reads as empty and is never checked, unlike kotlinx.dnq, which fails
 * the flush when a required property is unset.
 */
fun xdRequiredStringProp() = XdProperty("")
fun xdRequiredDateTimeProp() = XdProperty(DateTime(0))

/**
 * onTargetDelete is ignored here, unlike kotlinx.dnq, which applies the policy when a linked
 * entity is deleted.
 */
fun <T : XdEntity> xdLink0_N(target: XdEntityType<T>, onTargetDelete: OnDeletePolicy = OnDeletePolicy.CLEAR) =
    ReadOnlyProperty<XdEntity, XdMutableQuery<T>> { thisRef, property -> XdMutableQuery(thisRef.entity, property.name, target) }

fun <T : XdEntity> xdLink0_1(target: XdEntityType<T>) =
    ReadOnlyProperty<XdEntity, T?> { thisRef, property -> thisRef.entity.getLinks(property.name).firstOrNull()?.let(target::wrap) }

fun <T : XdEntity> xdLink1(target: XdEntityType<T>) =
    ReadOnlyProperty<XdEntity, T> { thisRef, property -> target.wrap(thisRef.entity.getLinks(property.name).first()) }
