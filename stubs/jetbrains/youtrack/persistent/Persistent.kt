// Stand-in for the host's issue comments, user profiles and issue access.
package jetbrains.youtrack.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.query.filter
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdLink0_1
import kotlinx.dnq.xdLink1
import kotlinx.dnq.xdStringProp

class XdBaseIssueComment(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdBaseIssueComment>("IssueComment")

    var text by xdStringProp()
    val issue by xdLink1(XdIssue)
    /** The group the comment is restricted to; none means everyone who reads the issue. */
    val visibleTo by xdLink0_1(XdUserGroup)
    val project get() = issue.project
}

class XdUserProfile(entity: Entity) : XdEntity(entity) {
    var disableSpellChecker by xdBooleanProp()
}

val XdIssue.comments get() = let { issue -> XdBaseIssueComment.filter { it.issue eq issue } }

val XdUser.profile get() = XdUserProfile(entity)

fun XdIssue.isAccessible(operation: Operation) = security.canAccess(loggedInUser, this, operation)
