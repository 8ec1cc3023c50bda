package jetbrains.youtrack.grazie.plugin

import jetbrains.youtrack.core.persistent.user.XdUser

/**
 * Represents user properties related to Grazie features.
 */
interface GrazieProfile {
    /**
     * PersistentGrazieUserProfile reads shared settings for one user; InMemoryGrazieUserProfile
     * returns fixed disabled values with the guest as owner.
     */
    val owner: XdUser;
    /**
     * Whether Grazie is enabled for current user.
     */
    val enabled: Boolean;
    /**
     * Does user have more tokens available
     */
    val hasMoreTokens: Boolean;
    /**
     * Return next quota cycle start of user
     */
    val cycleRestart: Long;
    /**
     * Whether the spell checker is enabled for the user.
     */
    var enableSpellChecker: Boolean;
    /**
     * Issue types excluded from listing of Grazie
     */
    val excludedIssueTypes: String;

    /**
     * Whether a free license is used
     */
    val freeLicense: Boolean;
}
