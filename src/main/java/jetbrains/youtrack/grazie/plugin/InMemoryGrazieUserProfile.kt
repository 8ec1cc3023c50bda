/*
 * Provides a fixed GrazieProfile with Grazie disabled, no tokens, a cycle restart of 0 and no
 * excluded types. Its owner is resolved to the guest user on each read.
 */
package jetbrains.youtrack.grazie.plugin

import jetbrains.charisma.service.userService
import jetbrains.youtrack.core.persistent.user.XdUser

class InMemoryGrazieUserProfile: GrazieProfile {
    override val owner: XdUser get() = userService.getGuest()

    override val enabled: Boolean = false

    override val hasMoreTokens: Boolean = false

    override val cycleRestart: Long = 0

    /**
     * This value lives only in this instance and is never persisted.
     */
    override var enableSpellChecker: Boolean = false

    override val excludedIssueTypes: String = ""

    override val freeLicense: Boolean = true
}
