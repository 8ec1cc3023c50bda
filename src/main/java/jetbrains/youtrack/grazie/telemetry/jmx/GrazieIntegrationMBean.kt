/*
 * Declares a JMX management interface whose four read-only Long properties report counts of failed
 * outbound requests, exported through Spring as counter metrics.
 */
package jetbrains.youtrack.grazie.telemetry.jmx

import jetbrains.youtrack.core.jmx.ManagedResourceName
import jetbrains.youtrack.core.jmx.ManagedResourceType

import org.springframework.jmx.export.annotation.ManagedMetric
import org.springframework.jmx.export.annotation.ManagedResource
import org.springframework.jmx.support.MetricType

@ManagedResource
@ManagedResourceType("AI")
@ManagedResourceName("GrazieIntegration")
interface GrazieIntegrationMBean {

  /**
   * The get: target puts the annotation on the Kotlin getter, where Spring reads JMX metric
   * attributes; COUNTER marks a value that only grows.
   */
  @get:ManagedMetric(description = "Number of failed requests to task api", metricType = MetricType.COUNTER)
  val failedTaskApiRequests: Long

  @get:ManagedMetric(description = "Number of failed requests to grammar correction api", metricType = MetricType.COUNTER)
  val failedGrammarApiRequests: Long

  @get:ManagedMetric(description = "Number of failed requests for access token", metricType = MetricType.COUNTER)
  val failedTokenRequests: Long

  @get:ManagedMetric(description = "Number of failed requests for quota update", metricType = MetricType.COUNTER)
  val failedQuotaRequests: Long
}
