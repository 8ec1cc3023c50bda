/*
 * Registry of all PromptsProcessor beans, keyed by the simple name of each one's promptClass. It
 * is used to find the processor for an incoming command.
 */
package jetbrains.youtrack.grazie.promts

import javax.annotation.Resource
import jetbrains.youtrack.grazie.rest.AICommand
import org.springframework.stereotype.Service

@Service("promptsProcessors")
class PromptsProcessors {

  private val processors: HashMap<String, PromptsProcessor<AICommand>> = hashMapOf()

  @Resource
  fun setProcessors(processors: List<PromptsProcessor<*>>) {
    processors.forEach {
      // Keys are simple class names, so a later processor whose command class shares a simple name
      // replaces the earlier entry.
      val key: String = it.promptClass.simpleName
      @Suppress("UNCHECKED_CAST")
      this.processors[key] = (it as? PromptsProcessor <AICommand>) ?: throw IllegalStateException() }
  }

  fun promptsProcessor(command: AICommand): PromptsProcessor<AICommand>? {
    // Lookup tries the command's $type first, then the runtime class name cut at "MegaProxy", so
    // "SummarizeTicketMegaProxy1" becomes "SummarizeTicket". It returns null when neither key
    // matches.
    var processor = processors[command.`$type`]
    if (processor == null) {
      val commandClassSimpleName = command.javaClass.simpleName
      processor = processors[commandClassSimpleName.substringBefore("MegaProxy")]
    }
    return processor
  }

  fun allProcessors(): Collection<PromptsProcessor<AICommand>> = processors.values
}
