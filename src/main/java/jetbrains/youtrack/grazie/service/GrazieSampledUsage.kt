package jetbrains.youtrack.grazie.service

import org.joda.time.DateTime
import org.joda.time.Period

/**
 * Usage of each command between start and end.
 */
class GrazieSampledUsage(val start: DateTime, val end: DateTime) {
    val data = arrayListOf<CommandUsage>()
}

class CommandUsage(val command: String) {
    var requested = 0
    var applied = 0
}

enum class GrazieUsageSampling(val period: Period) {
    DAY(Period.days(1))
}
