// Stand-in for the host's user time zones.
package jetbrains.charisma.customfields.simple.date

import jetbrains.youtrack.core.persistent.user.XdUser
import org.joda.time.DateTimeZone

fun getTimeZone(user: XdUser): DateTimeZone = DateTimeZone.forID(user.timeZone ?: "UTC")
