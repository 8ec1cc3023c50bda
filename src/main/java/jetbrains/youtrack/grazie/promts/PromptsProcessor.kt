/*
 * Contract for prompt processors: the command class handled, the Grazie task id, and the
 * conversion of a command and its wrapper into task parameters plus an optional project.
 */
package jetbrains.youtrack.grazie.promts

import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.grazie.api.GrazieClient
import jetbrains.youtrack.grazie.rest.AICommand
import jetbrains.youtrack.grazie.rest.AICommandWrapper

interface PromptsProcessor<T : AICommand> {
  fun concatenatePrompt(wrapper: AICommandWrapper, command: T): String = ""
  val promptClass : Class<T>
  val taskId: String
  fun getDevMode(): Boolean = false
  fun taskParamsAndProject(wrapper: AICommandWrapper, command: T): Pair<List<GrazieClient.Param>, XdProject?>
}
