/*
 * Exposes one user's Grazie profile as a REST user-profile entity. GrazieUserProfilePlugin sets
 * user, and the first read of a profile-backed property fetches a GrazieProfile through
 * GrazieUserProfileService. The system-wide flags come from XdGrazieSettings instead of the
 * profile. updateFrom writes back only enableSpellChecker.
 */
package jetbrains.youtrack.grazie.rest

import com.fasterxml.jackson.annotation.JsonIgnore
import jetbrains.charisma.persistence.user.profile.SecuredUserProfile
import jetbrains.charisma.persistence.user.profile.UserProfile
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.DelegateProvider
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.gaprest.util.delegateTo
import jetbrains.youtrack.grazie.persistance.XdGrazieSettings
import jetbrains.youtrack.grazie.plugin.GrazieProfile

@RestPublic
class GrazieUserProfile : DelegateProvider<GrazieUserProfile>(), UserProfile, SecuredUserProfile {
    @JsonIgnore
    lateinit var user: XdUser

    protected override fun isAccessible() = isProfileAccessible()

    override val id: String get() = "grazieProfile"

    @get:JsonIgnore
    private val profile by lazy { getGrazieUserProfileService().getProfile(user) }

    val enabled: Boolean by readOnlyDelegate { profile.enabled }

    val hasMoreTokens: Boolean by readOnlyDelegate { profile.hasMoreTokens }

    val cycleRestart: Long by readOnlyDelegate { profile.cycleRestart }

    var enableSpellChecker: Boolean by delegateTo { profile::enableSpellChecker }

    val spellCheckerEnabledInSystem: Boolean by readOnlyDelegate {
        XdGrazieSettings.get().enableSpellChecker
    }

    val excludedIssueTypes: String by readOnlyDelegate {
        // A null setting is reported as an empty string.
        XdGrazieSettings.get().excludedIssueTypes ?: ""
    }

    val freeLicense: Boolean by readOnlyDelegate {
        profile.freeLicense
    }

    override fun updateFrom(that: Entity) {
        super.updateFrom(that)
        // Entities of another type get only the base update.
        if (that !is GrazieUserProfile) return
        this.apply(that, GrazieUserProfile::enableSpellChecker)
    }
}
