// Stand-in for the host's REST helpers: the stored entity behind a REST entity, and child links.
package jetbrains.charisma.main

import jetbrains.youtrack.gaprest.db.DatabaseEntity
import kotlin.properties.ReadOnlyProperty
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType

@Suppress("UNCHECKED_CAST")
fun <T : XdEntity> entityDelegate() = ReadOnlyProperty<DatabaseEntity, T> { thisRef, _ -> XdEntityType.wrap(thisRef.entity) as T }

class ChildResourceFactory
