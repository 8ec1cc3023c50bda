package jetbrains.youtrack.grazie.api

import java.util.UUID
import javax.ws.rs.core.Response
import jetbrains.youtrack.grazie.promts.ChatProfile
import jetbrains.youtrack.grazie.promts.SystemPrompt

/**
 * Requests to the AI service. Task and chat calls return the id under which the streamed answer
 * is collected.
 */
interface GrazieClient {
    data class Param(val name: String, val value: String, val type: String = "text")

    fun sendMessages(chatProfile: ChatProfile, userMessages: List<String>, systemMessages: List<SystemPrompt>): UUID

    fun callTask(taskId: String, params: List<Param>): UUID

    fun performGrammarCorrection(body: String): Response

    fun refreshToken(async: Boolean)

    fun updateQuota()

    /**
     * Throws 403 unless the logged-in user's AI profile is enabled.
     */
    fun assertGrazieEnabled()

    /**
     * Throws 403 unless the spell checker is enabled in the settings.
     */
    fun assertGECEnabled()
}
