// Stand-in for the host's REST layer (jetbrains.gap): makes the resource a property serves.
package jetbrains.gap.resource.components

import kotlin.reflect.KProperty1

interface ReadOnlyResourceFactory<P, T> {
    fun getSubResourceForEntity(parent: P, property: KProperty1<P, T>, filter: ((P, Any?) -> Boolean)?): Any?
}
