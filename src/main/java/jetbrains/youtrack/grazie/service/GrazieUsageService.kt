/*
 * Records one persisted usage event per AI request, marks that event applied by request id, and
 * folds events in a date range into consecutive fixed-length samples with per-command requested
 * and applied counts. onApply only updates an event that onRequest already created and does
 * nothing when no event matches. loadUsage reads events in date order and keeps a single open
 * sample, filling it from a per-command accumulator.
 */
package jetbrains.youtrack.grazie.service

import jetbrains.youtrack.grazie.persistance.XdGrazieUsageEvent
import jetbrains.youtrack.grazie.rest.AICommand
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.iterator
import kotlinx.dnq.query.sortedBy
import org.joda.time.DateTime
import org.springframework.stereotype.Service

@Service
class GrazieUsageService {
    fun onRequest(id: String, command: AICommand) {
        XdGrazieUsageEvent.new {
            this.requestId = id
            this.command = command.javaClass.simpleName.substringBefore("MegaProxy")
            this.date = DateTime()
        }
    }

    fun onApply(id: String) {
        XdGrazieUsageEvent.filter { it.requestId eq id }.firstOrNull()?.apply {
            applied = true
        }
    }

    fun loadUsage(startDate: DateTime, endDate: DateTime, sampling: GrazieUsageSampling): List<GrazieSampledUsage> {
        val iterator = XdGrazieUsageEvent.all()
                .filter { (it.date ge startDate) and (it.date le endDate) }
                .sortedBy(XdGrazieUsageEvent::date)
                .iterator()
        val result = arrayListOf<GrazieSampledUsage>()

        var cursor = startDate
        var cycle = GrazieSampledUsage(cursor, cursor.plus(sampling.period))
        val accumulator = hashMapOf<String, CommandUsage>()
        result.add(cycle)

        while (iterator.hasNext() && (cursor.isBefore(endDate) || cursor.isEqual(endDate))) {
            val event = iterator.next()
            // An event past the open sample's end flushes the accumulator into that sample before
            // a new one starts.
            if (event.date.isAfter(cycle.end)) {
                cycle.data.addAll(accumulator.values)
                accumulator.clear()
                val start = cursor.plus(sampling.period)
                cursor = start
                // add samples for the periods up to the event date
                while (cursor.plus(sampling.period).isBefore(event.date)) {
                    result.add(GrazieSampledUsage(cursor, cursor.plus(sampling.period)))
                    cursor = cursor.plus(sampling.period)
                }
                cycle = GrazieSampledUsage(cursor, cursor.plus(sampling.period)).also { result.add(it) }
            }

            val usage = accumulator.getOrPut(event.command) { CommandUsage(event.command) }
            usage.requested++
            if (event.applied) {
                usage.applied++
            }
        }
        // The last open sample is flushed here because the loop only flushes when a later event
        // arrives.
        cycle.data.addAll(accumulator.values)
        return result
    }
}
