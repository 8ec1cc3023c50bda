/*
 * Exposes a chat sub-resource whose POST messages endpoint turns an AI command into a Grazie
 * request. It checks that Grazie is enabled and picks a prompts processor for the command. In dev
 * mode it sends one raw prompt as a chat; otherwise it runs the processor's task with extra system
 * prompts. Both paths store the returned id on the wrapper, report it to the usage service and
 * echo the wrapper back.
 */
package jetbrains.youtrack.grazie.rest

import java.util.Locale
import javax.ws.rs.BadRequestException
import javax.ws.rs.ForbiddenException
import javax.ws.rs.NotFoundException
import javax.ws.rs.POST
import javax.ws.rs.Path
import jetbrains.gap.resource.components.ReadOnlyResourceFactory
import jetbrains.gap.resource.components.impl.delegate.SingleValueWithSubResources
import jetbrains.gap.resource.pojo.POJO
import jetbrains.youtrack.api.features.FeatureFlag
import jetbrains.youtrack.grazie.api.GrazieClient
import jetbrains.youtrack.grazie.persistance.disableGrazie
import jetbrains.youtrack.grazie.promts.ChatProfile
import jetbrains.youtrack.grazie.promts.PromptsProcessor
import jetbrains.youtrack.grazie.promts.PromptsProcessors
import jetbrains.youtrack.grazie.promts.SystemPrompt
import jetbrains.youtrack.grazie.service.grazieUsageService
import kotlin.reflect.KProperty1
import mu.KLogging
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.beans.factory.annotation.Qualifier
import org.springframework.stereotype.Service

@Service
open class ChatResourceFactory : ReadOnlyResourceFactory<Grazie, ChatEntity> {

    companion object : KLogging()

    @Autowired
    lateinit var promptsProcessors: PromptsProcessors

    @Autowired
    lateinit var grazieClient: GrazieClient

    @Autowired
    @Qualifier("grazieSensitiveProjectsFeatureFlag")
    lateinit var sensitiveProjectsFlag: FeatureFlag

    override fun getSubResourceForEntity(parent: Grazie, property: KProperty1<Grazie, ChatEntity>, filter: ((Grazie, Any?) -> Boolean)?): Any? {
        val chat = property.get(parent)
        // Returns null instead of a resource when the chat fails canAccess, so the messages
        // endpoint is never reached for that caller.
        if (!chat.canAccess()) {
            return null
        }
        return object : SingleValueWithSubResources<ChatEntity>(chat) {
            @Path("messages")
            @POST
            fun message(wrapper: AICommandWrapper): AICommandWrapper {

                grazieClient.assertGrazieEnabled()
                val promptProcessor = promptsProcessors.promptsProcessor(wrapper.command) ?: throw NotFoundException("Not found processor for type " + wrapper.`$type`)
                if (promptProcessor.getDevMode()) {
                    // An explicit prompt entry in the command's POJO map wins; otherwise the
                    // processor builds the prompt from the wrapper and command.
                    val prompt = (wrapper.command as POJO).map["prompt"]?.toString() ?: promptProcessor.concatenatePrompt(wrapper, wrapper.command)
                    return callChat(prompt, wrapper)
                }

                return callTaskApi(promptProcessor, wrapper)
            }

            private fun callChat(prompt: String, wrapper: AICommandWrapper): AICommandWrapper {
                // The client's result is stringified into wrapper.id, and the usage service
                // records the request under that id, the same kind of id ChatResponse later passes
                // to onApply.
                wrapper.id = grazieClient.sendMessages(ChatProfile.GPT, listOf(prompt), emptyList()).toString()
                grazieUsageService.onRequest(wrapper.id, wrapper.command)
                return wrapper
            }

            private fun callTaskApi(promptProcessor: PromptsProcessor<AICommand>?, wrapper: AICommandWrapper): AICommandWrapper {
                // A null processor and a null result from taskParamsAndProject both end as a 404.
                val (params, targetProject) = promptProcessor?.taskParamsAndProject(wrapper, wrapper.command)
                    ?: throw NotFoundException("Not found processor for type " + wrapper.`$type`)

                // A project with disableGrazie is refused with 403 only while the
                // sensitive-projects flag is on; a null target project is never refused.
                if (sensitiveProjectsFlag.isEnabled && targetProject != null && targetProject.disableGrazie) {
                    throw ForbiddenException()
                }

                val systemPrompts = mutableListOf<SystemPrompt>()
                if (wrapper.provides(AICommandWrapper::language)) {
                    // Any throwable from parsing the tag, such as a null language, becomes a 400.
                    val locale = try {
                        Locale.forLanguageTag(wrapper.language)
                    } catch (e: Throwable) {
                        throw BadRequestException("Cannot find language by code " + wrapper.language)
                    }
                    // The language is named by displayLanguage in the default locale; for example,
                    // with an English default, "de" gives "Answer must be in German."
                    systemPrompts.add(SystemPrompt(50, "Answer must be in ${locale.displayLanguage}."))
                }

                // System prompts go after the processor's params as Param("system", text): params
                // [p1, p2] plus language "de" give [p1, p2, system prompt].
                wrapper.id = grazieClient.callTask(promptProcessor.taskId, params + systemPrompts.map { GrazieClient.Param("system", it.text) }).toString()
                grazieUsageService.onRequest(wrapper.id, wrapper.command)
                return wrapper
            }
        }
    }
}
