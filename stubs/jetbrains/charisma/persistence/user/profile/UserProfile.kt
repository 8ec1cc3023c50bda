// Stand-in for the host's user profile plug-in API.
package jetbrains.charisma.persistence.user.profile

import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.service.userService
import jetbrains.youtrack.core.security.loggedInUser

interface UserProfile {
    val id: String
}

interface SecuredUserProfile {
    /** The host serves profiles only to signed-in users, and only their own unless they are admins. */
    fun isProfileAccessible() = loggedInUser != userService.getGuest()
}

interface UserProfilePlugin<T : UserProfile> {
    val name: String

    fun get(resource: User): T
}
