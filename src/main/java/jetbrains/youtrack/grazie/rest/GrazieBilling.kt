/*
 * Read-only REST view of the billing fields stored on the Grazie settings entity. Each getter
 * reads straight from the stored entity on every access, and the whole view is hidden unless the
 * logged-in user holds ADMIN_READ_APP.
 */
package jetbrains.youtrack.grazie.rest

import jetbrains.charisma.main.entityDelegate
import jetbrains.gap.resource.SecondarySerializer
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.grazie.persistance.XdGrazieSettings

/**
 * Billing data of the Grazie settings entity: token balance and cycle restart
 */
@SecondarySerializer
open class GrazieBilling: DatabaseEntity() {
    override val xdEntity: XdGrazieSettings by entityDelegate()

    /**
     * Checked against whoever is logged in at call time, so the same instance can be visible to
     * one user and hidden from another.
     */
    override fun isAccessible(): Boolean {
        return security.hasPermission(loggedInUser, Permission.ADMIN_READ_APP)
    }

    open val remainingTokens: Double
        get() = xdEntity.remainingTokens

    open val tokensPerCycle: Double
        get() = xdEntity.tokensPerCycle

    /**
     * Passed through unchanged from storage; no conversion is applied here.
     */
    open val cycleRestart: Long
        get() = xdEntity.cycleRestart
}
