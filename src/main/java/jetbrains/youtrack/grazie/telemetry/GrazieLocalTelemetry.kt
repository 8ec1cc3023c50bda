package jetbrains.youtrack.grazie.telemetry

import java.util.concurrent.atomic.AtomicLong
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.grazie.telemetry.jmx.GrazieIntegrationMBean
import org.springframework.stereotype.Component

@Component
@LocalScoped
class GrazieLocalTelemetry : GrazieIntegrationMBean {
    /**
     * Internal so GrazieTelemetryImpl can increment these directly.
     */
    internal val taskApiFailures = AtomicLong()
    internal val tokenFailures = AtomicLong()
    internal val quotaFailures = AtomicLong()
    internal val grammarCorrectionFailures = AtomicLong()

    override fun getFailedTaskApiRequests() = taskApiFailures.get()

    override fun getFailedTokenRequests() = tokenFailures.get()

    override fun getFailedQuotaRequests() = quotaFailures.get()

    override fun getFailedGrammarApiRequests(): Long = grammarCorrectionFailures.get()
}
