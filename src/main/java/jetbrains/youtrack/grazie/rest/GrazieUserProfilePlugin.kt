/*
 * A Spring service that builds a GrazieUserProfile for a user, registered under the name "grazie".
 */
package jetbrains.youtrack.grazie.rest

import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.persistence.user.profile.UserProfilePlugin

import org.springframework.stereotype.Service

@Service
class GrazieUserProfilePlugin : UserProfilePlugin<GrazieUserProfile> {
    /**
     * Each call builds a new instance, so lazily loaded profiles are never shared.
     */
    override fun get(resource: User): GrazieUserProfile = GrazieUserProfile().apply {
        user = resource.xdEntity
    }

    override val name: String = "grazie"
}
