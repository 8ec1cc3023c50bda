/*
 * Mutable holder for one token string, which is empty until assigned.
 */
package jetbrains.youtrack.grazie.client

class GrazieToken {
    var token = ""
}
