// Stand-in for the host's persistence library (kotlinx.dnq): an entity type with one instance.
package kotlinx.dnq.singleton

import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.query.firstOrNull

abstract class XdSingletonEntityType<T : XdEntity>(entityType: String, storeContainer: Any? = null) :
    XdNaturalEntityType<T>(entityType, storeContainer) {
    open fun T.initSingleton() {}

    @Synchronized
    fun get(): T = all().firstOrNull() ?: new { initSingleton() }
}
