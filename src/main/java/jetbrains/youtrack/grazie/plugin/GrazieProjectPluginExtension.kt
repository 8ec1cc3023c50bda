/*
 * Registers the project plugin extension named grazie. It wraps a project's underlying Xodus
 * entity as a ProjectGraziePlugin view.
 */
package jetbrains.youtrack.grazie.plugin

import jetbrains.charisma.persistent.Project
import jetbrains.charisma.persistent.ProjectPluginExtension
import jetbrains.youtrack.gaprest.db.XodusDatabase
import org.springframework.stereotype.Service

@Service
class GrazieProjectPluginExtension : ProjectPluginExtension {
    override val name = "grazie"

    override fun get(resource: Project): ProjectGraziePlugin {
        // The wrapper shares the project's entity, so it reads the same stored properties.
        return XodusDatabase.wrap(ProjectGraziePlugin::class.java, resource.xdEntity.entity)
    }
}
