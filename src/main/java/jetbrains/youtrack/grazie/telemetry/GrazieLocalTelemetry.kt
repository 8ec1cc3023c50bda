/*
 * Holds failure counters for this instance and exposes them read-only through the
 * GrazieIntegrationMBean properties. GrazieTelemetryImpl increments the internal AtomicLong
 * fields, so they can be updated from any thread without locking.
 */
package jetbrains.youtrack.grazie.telemetry

import java.util.concurrent.atomic.AtomicLong
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.grazie.telemetry.jmx.GrazieIntegrationMBean
import org.springframework.stereotype.Component

@Component
@LocalScoped
class GrazieLocalTelemetry : GrazieIntegrationMBean {
    internal val taskApiFailures = AtomicLong()
    internal val tokenFailures = AtomicLong()
    internal val quotaFailures = AtomicLong()
    internal val grammarCorrectionFailures = AtomicLong()

    /**
     * Each getter reads the counter's value at the moment of the call.
     */
    override val failedTaskApiRequests get() = taskApiFailures.get()

    override val failedTokenRequests get() = tokenFailures.get()

    override val failedQuotaRequests get() = quotaFailures.get()

    override val failedGrammarApiRequests: Long get() = grammarCorrectionFailures.get()
}
