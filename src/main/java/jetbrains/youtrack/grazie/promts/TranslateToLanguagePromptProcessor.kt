/*
 * Builds the Grazie task parameters for translating an earlier chat answer. It looks up the stored
 * message by the command's id and rejects messages that are unfinished. It then passes the answer
 * text and the target language, with no project attached.
 */
package jetbrains.youtrack.grazie.promts

import java.util.UUID

import javax.ws.rs.BadRequestException
import javax.ws.rs.NotFoundException

import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.grazie.api.GrazieClient
import jetbrains.youtrack.grazie.chat.grazieChatHandler
import jetbrains.youtrack.grazie.rest.AICommandWrapper
import jetbrains.youtrack.grazie.rest.TranslatePrevAnswerToLanguage

import org.springframework.stereotype.Service

@Service
class TranslateToLanguagePromptProcessor : PromptsProcessor<TranslatePrevAnswerToLanguage> {
    override val promptClass = TranslatePrevAnswerToLanguage::class.java
    override val taskId = "text-translate:llm-youtrack"
    override fun taskParamsAndProject(wrapper: AICommandWrapper,
                                      command: TranslatePrevAnswerToLanguage): Pair<List<GrazieClient.Param>, XdProject?> {
        // UUID.fromString throws IllegalArgumentException when messageId is not a UUID string, and
        // an unknown id becomes a 404.
        val oldMessage = grazieChatHandler.get(UUID.fromString(command.messageId)) ?: throw NotFoundException()
        // Only a completed response is translated, so a request made while generation continues
        // gets a 400.
        if (!oldMessage.finished) {
            throw BadRequestException("Response generation is still in progress")
        }
        val params = listOf(
                GrazieClient.Param("text", oldMessage.response),
                GrazieClient.Param("lang", command.language)
        )
        return Pair(params, null)
    }
}
