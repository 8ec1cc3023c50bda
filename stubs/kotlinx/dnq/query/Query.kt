// Stand-in for the host's persistence library (kotlinx.dnq): queries over the in-memory store.
package kotlinx.dnq.query

import jetbrains.exodus.entitystore.Entity
import kotlin.reflect.KProperty1
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType

/**
 * Every call to toList reruns source and filters or sorts a plain in-memory list, unlike
 * kotlinx.dnq, whose queries are evaluated by the Xodus entity store.
 */
open class XdQuery<T : XdEntity>(private val source: () -> List<T>) {
    fun toList() = source()
}

class XdMutableQuery<T : XdEntity>(private val owner: Entity, private val link: String, target: XdEntityType<T>) :
    XdQuery<T>({ owner.getLinks(link).map(target::wrap) }) {
    fun add(value: T) = owner.setLinks(link, owner.getLinks(link) + value.entity)

    fun clear() = owner.setLinks(link, emptySet())
}

object FilteringContext {
    infix fun Any?.eq(value: Any?) = this == value

    infix fun <V> Comparable<V>.ge(value: V) = this >= value

    infix fun <V> Comparable<V>.le(value: V) = this <= value
}

fun <T : XdEntity> XdQuery<T>.filter(clause: FilteringContext.(T) -> Boolean) = XdQuery { toList().filter { FilteringContext.clause(it) } }

fun <T : XdEntity> XdEntityType<T>.filter(clause: FilteringContext.(T) -> Boolean) = all().filter(clause)

fun <T : XdEntity> XdQuery<T>.sortedBy(property: KProperty1<T, Comparable<*>?>) = XdQuery { toList().sortedWith(compareBy(property)) }

operator fun <T : XdEntity> XdQuery<T>.iterator() = toList().iterator()

operator fun <T : XdEntity> XdQuery<T>.contains(entity: T) = entity in toList()

fun <T : XdEntity> XdQuery<T>.firstOrNull() = toList().firstOrNull()

fun <T : XdEntity> XdQuery<T>.lastOrNull() = toList().lastOrNull()

fun <T : XdEntity> XdQuery<T>.isNotEmpty() = toList().isNotEmpty()

fun <T : XdEntity> XdQuery<T>.asSequence() = toList().asSequence()

val <T : XdEntity> XdQuery<T>.isEmpty get() = toList().isEmpty()
