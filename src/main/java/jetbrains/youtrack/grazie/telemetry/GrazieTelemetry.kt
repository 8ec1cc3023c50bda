/*
 * Callbacks that report failed Grazie task, quota, token and grammar requests.
 */
package jetbrains.youtrack.grazie.telemetry

interface GrazieTelemetry {
    fun handleTaskApiError(e: Throwable)
    fun handleQuotaRefreshError()
    fun handleTokenRequestError()
    fun handleGrammarCorrectionError()
}
