// Stand-in for the host's user service.
package jetbrains.charisma.service

import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.firstOrNull

object userService {
    fun getGuest() = XdUser.filter { it.login eq "guest" }.firstOrNull() ?: XdUser.new("guest") { login = "guest" }
}
