// Stand-in for the host's REST issue, comment and project entities, their plug-in extension points
// and the application's licence data.
package jetbrains.charisma.persistent

import jetbrains.charisma.main.entityDelegate
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import kotlinx.dnq.XdEntity

class Issue : DatabaseEntity() {
    override val xdEntity: XdIssue by entityDelegate()
}

/** A comment of an issue or of an article. */
class Comment : DatabaseEntity() {
    override val xdEntity: XdEntity by entityDelegate()
}

class Project : DatabaseEntity() {
    override val xdEntity: XdProject by entityDelegate()
}

interface IssuePlugin

interface ProjectPlugin

interface IssuePluginExtension {
    val name: String

    fun get(resource: Issue): IssuePlugin
}

interface ProjectPluginExtension {
    val name: String

    fun get(resource: Project): ProjectPlugin
}

object xdApplicationMetaData {
    var uuid = ""
    var username: String? = null
    var license: String? = null
    var licenseError: String? = null
    var domain: String? = null
}
