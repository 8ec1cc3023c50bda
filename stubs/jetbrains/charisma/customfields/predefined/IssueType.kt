// Stand-in for the host's predefined Type field of issues.
package jetbrains.charisma.customfields.predefined

import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject

class ProjectIssueTypeField {
    fun getValueString(issue: XdIssue) = issue.entity.getProperty("type") as String?
}

object issueType {
    fun getProjectField(project: XdProject): ProjectIssueTypeField? = ProjectIssueTypeField()
}
