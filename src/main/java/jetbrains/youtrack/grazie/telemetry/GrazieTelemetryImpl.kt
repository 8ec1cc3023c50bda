/*
 * Counts Grazie request failures by incrementing the matching counter on the local telemetry bean,
 * which is fetched through the service locator on each call.
 */
package jetbrains.youtrack.grazie.telemetry

import javax.ws.rs.WebApplicationException
import org.springframework.stereotype.Service

@Service
class GrazieTelemetryImpl : GrazieTelemetry {
    override fun handleTaskApiError(e: Throwable) {
        // A task error is skipped only when its response status is in IGNORED_STATUSES; a null
        // response gives a null status, so the error is counted.
        if (e is WebApplicationException && e.response?.status in IGNORED_STATUSES) {
            return
        }

        grazieLocalTelemetry.taskApiFailures.incrementAndGet()
    }

    override fun handleQuotaRefreshError() {
        grazieLocalTelemetry.quotaFailures.incrementAndGet()
    }

    override fun handleTokenRequestError() {
        grazieLocalTelemetry.tokenFailures.incrementAndGet()
    }

    override fun handleGrammarCorrectionError() {
        grazieLocalTelemetry.grammarCorrectionFailures.incrementAndGet()
    }

    companion object {
        val IGNORED_STATUSES = setOf(451, 413, 422)
    }
}
