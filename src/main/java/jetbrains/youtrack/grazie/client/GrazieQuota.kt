/*
 * License quota status: current and maximum amounts, both starting as empty amounts.
 */
package jetbrains.youtrack.grazie.client

class GrazieQuota {
    var license: String = ""
    var current: GrazieAmount = GrazieAmount()
    var maximum: GrazieAmount = GrazieAmount()
}
