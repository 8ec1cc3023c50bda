// Stand-in for the host's persistence library (kotlinx.dnq): what the current unit of work changed.
package kotlinx.dnq.util

import jetbrains.exodus.entitystore.UnitOfWork
import kotlin.reflect.KProperty1
import kotlinx.dnq.XdEntity

infix fun XdEntity.hasChanges(property: KProperty1<*, *>) = UnitOfWork.current?.hasChanges(entity.id, property.name) ?: false
