/*
 * Mutable wrapper whose `current` refill data stays null until set.
 */
package jetbrains.youtrack.grazie.client

class QuotaRefillResponse {
  var current: QuotaRefillData? = null
}
