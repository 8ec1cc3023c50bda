// Stand-in for the host's security: signed-in user, permissions and read access to entities.
package jetbrains.youtrack.core.security

import jetbrains.charisma.service.userService
import jetbrains.youtrack.article.persistent.XdBaseArticleComment
import jetbrains.youtrack.core.persistent.article.XdBaseArticle
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.persistent.XdBaseIssueComment
import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.isEmpty

enum class Permission { ADMIN_READ_APP, ADMIN_UPDATE_APP }

enum class Operation { READ, UPDATE }

object security {
    /** Admins hold every permission; nobody else holds any. */
    fun hasPermission(user: XdUser, permission: Permission) = user.admin

    fun hasAnyGroup(user: XdUser, groups: XdQuery<XdUserGroup>) = groups.toList().any { it.allUsersGroup || user.groups.contains(it) }

    fun canAccess(user: XdUser, entity: XdEntity, operation: Operation): Boolean = when {
        user.admin -> true
        operation == Operation.UPDATE -> false
        else -> when (entity) {
            is XdProject -> entity.team.isEmpty || hasAnyGroup(user, entity.team)
            is XdIssue -> canAccess(user, entity.project, operation)
            is XdBaseIssueComment -> canAccess(user, entity.issue, operation) && entity.visibleTo.let { it == null || it.allUsersGroup || user.groups.contains(it) }
            is XdBaseArticle -> canAccess(user, entity.project, operation)
            is XdBaseArticleComment -> canAccess(user, entity.article, operation)
            else -> true
        }
    }
}

object principalManager {
    internal val principal = ThreadLocal<XdUser?>()

    fun setTemporaryServerPrincipal(user: XdUser?) = principal.set(user)

    fun unsetTemporaryServerPrincipal() = principal.remove()
}

val loggedInUser: XdUser get() = principalManager.principal.get() ?: userService.getGuest()

fun XdProject.isAccessible(operation: Operation, user: XdUser) = security.canAccess(user, this, operation)

fun <T : XdEntity> Sequence<T>.filterReadAccessible() = filter { security.canAccess(loggedInUser, it, Operation.READ) }
