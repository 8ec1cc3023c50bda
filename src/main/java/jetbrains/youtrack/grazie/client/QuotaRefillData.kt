/*
 * Mutable holder for a single quota refill value `next`, starting at 0.
 */
package jetbrains.youtrack.grazie.client

class QuotaRefillData {
  var next: Long = 0
}
