/*
 * Builds a task invocation from a task id and params, flattening the params into one list of
 * alternating name and value entries.
 */
package jetbrains.youtrack.grazie.client

import jetbrains.youtrack.grazie.api.GrazieClient

data class GrazieTaskInvocation(val task: String, val parameters: GrazieTaskInvocationParameters) : GrazieEntity {
    companion object {
        fun fromParams(taskId: String, params: List<GrazieClient.Param>): GrazieTaskInvocation {
            // Each param adds two entries, name then value, and both carry its type; for example,
            // two params give four entries.
            val data = params.flatMap { param ->
                listOf(
                    GrazieTaskParameterName(param.name, param.type),
                    GrazieTaskParameterValue(param.value, param.type)
                )
            }
            return GrazieTaskInvocation(taskId, GrazieTaskInvocationParameters(data))
        }
    }
}
