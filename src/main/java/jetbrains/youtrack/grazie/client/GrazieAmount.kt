/*
 * Mutable holder of a single amount, which is 0.0 until set.
 */
package jetbrains.youtrack.grazie.client

class GrazieAmount {
    var amount: Double = 0.0
}
