/*
 * Implements a user's Grazie profile backed by the stored global settings and the user's own
 * profile. Access is decided by the permitted groups and users in those settings. Token
 * availability depends on the quota cycle, and the spell-checker setting is stored inverted.
 */
package jetbrains.youtrack.grazie.plugin

import jetbrains.youtrack.api.time.systemTimeService
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.grazie.client.getGrazieTokenHolder
import jetbrains.youtrack.grazie.persistance.XdGrazieSettings
import jetbrains.youtrack.license.CharismaLicenseChecker
import jetbrains.youtrack.persistent.profile
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.isNotEmpty
import kotlinx.dnq.query.lastOrNull

class PersistentGrazieUserProfile(
    private val user: XdUser) : GrazieProfile {

    override val owner: XdUser get() = user

    override val enabled: Boolean get() {
        val settings = XdGrazieSettings.get()

        // When Grazie is disabled globally, every user is denied before any permission lists are
        // checked.
        if (!XdGrazieSettings.get().enabled) return false
        // lastOrNull() returning null means the permitted-group list is empty. With both lists
        // empty, everyone is allowed.
        val noGroups = settings.permittedGroup.lastOrNull() === null
        if (noGroups) {
            val hasNoUsers = settings.permittedUser.lastOrNull() === null
            return if (hasNoUsers) true else settings.permittedUser.contains(user)
        }

        // With groups configured, the user is allowed through a membership, through any permitted
        // all-users group, or by being listed directly.
        return security.hasAnyGroup(user, settings.permittedGroup) ||
                settings.permittedGroup.filter { it.allUsersGroup eq true }.isNotEmpty() ||
                settings.permittedUser.contains(user)
    }

    override val cycleRestart: Long get() = XdGrazieSettings.get().cycleRestart

    override val excludedIssueTypes: String get() = XdGrazieSettings.get().excludedIssueTypes ?: ""

    override var enableSpellChecker: Boolean
        get() = !user.profile.disableSpellChecker
        set(value) {
            // The stored field is a disable flag, so setting true clears it.
            user.profile.disableSpellChecker = !value
        }

    override val hasMoreTokens: Boolean get() {
        // A hardcoded token bypasses quota accounting entirely.
        if (getGrazieTokenHolder().isHardcodedToken) return true

        val settings = XdGrazieSettings.get()
        // Once now passes cycleRestart, the stored remainder belongs to the previous cycle, so the
        // full per-cycle allowance is checked instead.
        return if (systemTimeService.getNow() > settings.cycleRestart) {
            // The 0.0001 threshold treats floating-point leftovers as empty. For example,
            // remainingTokens of 0.00005 yields false.
            settings.tokensPerCycle > 0.0001
        } else {
            settings.remainingTokens > 0.0001
        }
    }
    override val freeLicense: Boolean get() = CharismaLicenseChecker.isFreeLicense()
}
