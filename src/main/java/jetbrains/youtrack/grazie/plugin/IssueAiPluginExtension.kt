/*
 * Registers the issue plugin extension named grazie. It exposes each issue's underlying Xodus
 * entity wrapped as an IssueGraziePlugin.
 */
package jetbrains.youtrack.grazie.plugin

import jetbrains.charisma.persistent.Issue
import jetbrains.charisma.persistent.IssuePluginExtension
import jetbrains.youtrack.gaprest.db.XodusDatabase
import org.springframework.stereotype.Service

@Service
class IssueAiPluginExtension : IssuePluginExtension {
    override val name = "grazie"

    override fun get(resource: Issue): IssueGraziePlugin {
        return XodusDatabase.wrap(IssueGraziePlugin::class.java, resource.xdEntity.entity)
    }
}
