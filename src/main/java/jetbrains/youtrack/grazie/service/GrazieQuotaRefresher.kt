/*
 * Schedules a single quota update for the moment the stored billing cycle restarts. The update
 * runs inside a transaction on one daemon thread. Each scheduling call replaces the pending
 * update, so at most one update waits.
 */
package jetbrains.youtrack.grazie.service

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import jetbrains.youtrack.api.time.systemTimeService
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.grazie.api.GrazieClient
import jetbrains.youtrack.grazie.persistance.XdGrazieSettings
import jetbrains.youtrack.spring.runtime.ServiceLocator
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service
class GrazieQuotaRefresher {
    @Autowired
    lateinit var client: GrazieClient

    /**
     * A daemon thread, so the scheduler does not keep the JVM alive.
     */
    private val executor = Executors.newSingleThreadScheduledExecutor { Thread(it, "grazie-quota-refresher").apply { isDaemon = true } }

    private var next: ScheduledFuture<*>? = null

    /**
     * Updates the quota when the current cycle restarts, replacing an earlier schedule.
     */
    @Synchronized
    fun scheduleNextQuotaUpdate() {
        // cancel(false) drops only a pending update; one that is already running is allowed to
        // finish.
        next?.cancel(false)
        // Example: a cycleRestart 10 000 ms ahead gives a 10 000 ms delay. A restart already in
        // the past gives a negative delay, which is clamped to 0 so the update runs at once.
        val delay = XdGrazieSettings.get().cycleRestart - systemTimeService.getNow()
        next = executor.schedule({ transactional { client.updateQuota() } }, delay.coerceAtLeast(0), TimeUnit.MILLISECONDS)
    }
}

val grazieQuotaRefresher: GrazieQuotaRefresher
    get() = ServiceLocator.getBean("grazieQuotaRefresher") as GrazieQuotaRefresher
