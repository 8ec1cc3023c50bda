/*
 * Registers disableGrazie as an extension property of the project entity type with the data model.
 */
package jetbrains.youtrack.grazie.persistance

import jetbrains.youtrack.core.persistent.issue.XdProject
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdModelPlugin
import org.springframework.stereotype.Component
import kotlin.reflect.KProperty1

@Component
class GrazieXdModelPlugin : XdModelPlugin {
    override val typeExtensions: List<KProperty1<out XdEntity, *>>
        get() = listOf(
            XdProject::disableGrazie
        )
}
