/*
 * Holds a mutable GrazieQuota, starting from a default-constructed one.
 */
package jetbrains.youtrack.grazie.client

class CurrentQuota {
    var current: GrazieQuota = GrazieQuota()
}
