/*
 * Chooses the GrazieProfile implementation for a user: persistent when user.hasSearchRequest() is
 * true, otherwise a fresh in-memory profile.
 */
package jetbrains.youtrack.grazie.rest

import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.grazie.plugin.GrazieProfile
import jetbrains.youtrack.grazie.plugin.InMemoryGrazieUserProfile
import jetbrains.youtrack.grazie.plugin.PersistentGrazieUserProfile

import org.springframework.stereotype.Service

@Service
class GrazieUserProfileService {
    /**
     * Builds a new object on every call, so callers such as GrazieUserProfile cache the result
     * themselves.
     */
    fun getProfile(user: XdUser): GrazieProfile =
            if (user.hasSearchRequest()) {
                PersistentGrazieUserProfile(user)
            } else {
                InMemoryGrazieUserProfile()
            }
}
