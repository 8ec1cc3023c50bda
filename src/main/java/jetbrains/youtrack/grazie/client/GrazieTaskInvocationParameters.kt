/*
 * Wraps the flat list of entries, with names and values interleaved by the invocation builder.
 */
package jetbrains.youtrack.grazie.client

data class GrazieTaskInvocationParameters(val data: List<GrazieTaskParameter>)
