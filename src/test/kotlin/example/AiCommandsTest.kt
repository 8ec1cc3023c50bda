/*
 * Drives the chat, grammar, responses and statistics endpoints through TestHost as different
 * users. The tests check the replies the AI side returns, the task parameters it receives and the
 * status codes of refused requests. host.enable() runs before each test. Tests that change shared
 * state, such as the sensitive-projects system property or a project's AI switch, restore it in
 * finally. lastTaskParameters reads the most recent request recorded on the task path, so tests
 * can inspect what was actually sent.
 */
package example

import java.util.UUID
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.grazie.api.GrazieClient
import jetbrains.youtrack.grazie.chat.GrazieChat
import jetbrains.youtrack.grazie.chat.grazieChatHandler
import jetbrains.youtrack.grazie.client.GrazieClientImpl
import jetbrains.youtrack.grazie.promts.ChatProfile
import jetbrains.youtrack.grazie.promts.SystemPrompt
import jetbrains.youtrack.grazie.telemetry.grazieLocalTelemetry
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.firstOrNull
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

class AiCommandsTest {
    private val host = TestHost.start()

    @BeforeEach
    fun enable() {
        host.enable()
    }

    /**
     * Builds a command object keyed by $type; the ${'$'} escape puts a literal dollar sign into
     * the raw string. Example: command("X", "\"a\": 1") gives {"$type": "X", "a": 1}.
     */
    private fun command(type: String, fields: String) = """{"${'$'}type": "$type", $fields}"""

    private fun lastTaskParameters(): Map<String, String> {
        // requests holds path and body pairs; this picks the body of the last one sent to the task
        // path.
        val request = jetbrains.youtrack.misc.integration.objectMapper.readTree(host.ai.requests.last { it.first == GrazieClientImpl.GRAZIE_TASK_PATH }.second)
        // parameters.data alternates a node holding fqdn with a node holding value, so chunked(2)
        // pairs them. Example: [{fqdn: text}, {value: Hi}] becomes text to Hi.
        return request["parameters"]["data"].chunked(2).associate { (name, value) -> name["fqdn"].asText() to value["value"].asText() }
    }

    @Test
    fun `every command runs to a reply of its task`() {
        val issueComment = """"comment": {"id": "DEMO-1-c1"}"""
        val articleComment = """"comment": {"id": "KB-1-c1"}"""
        // Each expected reply starts with the task id, then the language in parentheses ("-" when
        // none is sent), then the start of the input text. Only this prefix is checked.
        val replies = mapOf(
            command("SummarizeTicket", """"ticket": {"id": "DEMO-1"}""") to "text-summarize:llm-youtrack-ticket (English): Login page fails on mobile",
            command("SuggestNewSummary", """"ticket": {"id": "DEMO-1"}""") to "text-summarize:llm-youtrack-issue-description (English): Opening the login",
            command("DefaultComment", issueComment) to "text-write:llm-youtrack-comment-generic (-): I can reproduce",
            command("ConvinceComment", issueComment) to "text-write:llm-youtrack-comment-convince (-): I can",
            command("ExcuseComment", issueComment) to "text-write:llm-youtrack-comment-excuse (-): I can",
            command("OfficialComment", issueComment) to "text-change-tone:llm-youtrack-official (-): I can",
            command("PoliteComment", issueComment) to "text-change-tone:llm-youtrack-polite (-): I can",
            command("WaitComment", issueComment) to "text-write:llm-youtrack-comment-wait (-): I can",
            command("FixGrammarAndTypoInComment", issueComment) to "text-improve:llm-youtrack-fix-grammar-and-spelling (-): I can",
            command("SummarizeArticle", """"article": {"id": "KB-1"}""") to "text-summarize:llm-youtrack-article (English): How to reset a password",
            command("OfficialArticleComment", articleComment) to "text-change-tone:llm-youtrack-article-comment-official (-): The mail",
            command("PoliteArticleComment", articleComment) to "text-change-tone:llm-youtrack-article-comment-polite (-): The mail",
            command("FixGrammarAndTypoInArticleComment", articleComment) to "text-improve:llm-youtrack-article-comment-fix-grammar-and-spelling (-): The mail",
            command("SummarizeTextAiCommand", """"text": "Ship it on Friday"""") to "text-summarize:llm-grazie-default (English): Ship it on Friday",
            command("SplitTextIntoActionableItemsAiCommand", """"text": "Fix a. Test b."""") to "text-split-actionable-items:default (-): Fix a. Test b.")
        // The command JSON serves as the assertion message, so a failure names the command that
        // broke.
        replies.forEach { (command, reply) ->
            val answer = host.ask("user", command)
            assertFalse(answer["failed"].asBoolean(), command)
            assertTrue(answer["message"].asText().startsWith(reply), "$command: ${answer["message"]}")
        }
    }

    @Test
    fun `a finished answer is translated, an unknown or unfinished one is refused`() {
        // The id comes back from the direct POST; it is then awaited and used as messageId for the
        // translation.
        val first = host.call("user", "POST", "grazie/chat/messages", """{"command": ${command("SummarizeTextAiCommand", """"text": "Good morning"""")}}""").json!!["id"].asText()
        host.awaitAnswer("user", first)
        val translation = host.ask("user", command("TranslatePrevAnswerToLanguage", """"messageId": "$first", "language": "French""""))
        // The translation task receives the whole first answer, so its reply nests the summarize
        // reply behind the translate prefix.
        assertEquals("text-translate:llm-youtrack (French): text-summarize:llm-grazie-default (English): Good morning", translation["message"].asText())

        val unknown = command("TranslatePrevAnswerToLanguage", """"messageId": "${UUID.randomUUID()}", "language": "French"""")
        // A random id matches no stored chat, so the request gets 404.
        assertEquals(404, host.call("user", "POST", "grazie/chat/messages", """{"command": $unknown}""").status)
        val streaming = UUID.randomUUID()
        // This chat never receives a message or the finished flag, so it exists but is unfinished
        // and must be refused with 400. The owner query runs inside transactional.
        transactional { grazieChatHandler.addResult(GrazieChat(streaming, XdUser.filter { it.login eq "user" }.firstOrNull()!!)) }
        val unfinished = command("TranslatePrevAnswerToLanguage", """"messageId": "$streaming", "language": "French"""")
        assertEquals(400, host.call("user", "POST", "grazie/chat/messages", """{"command": $unfinished}""").status)
    }

    @Test
    fun `commands are refused to disabled users, for unknown types and for AI-disabled projects`() {
        val text = """{"command": ${command("SummarizeTextAiCommand", """"text": "hello"""")}}"""
        val ticket = """{"command": ${command("SummarizeTicket", """"ticket": {"id": "DEMO-1"}""")}}"""
        // An unknown $type is 404 even for an enabled user.
        assertEquals(404, host.call("user", "POST", "grazie/chat/messages", """{"command": {"${'$'}type": "Unknown"}}""").status)
        // With no user given, the request is refused with 403.
        assertEquals(403, host.call(null, "POST", "grazie/chat/messages", text).status)
        // Visibility limited to the developers group leaves helper out, so helper gets 403.
        host.enable("""{"visibility": {"${'$'}type": "LimitedVisibility", "permittedGroups": [{"id": "developers"}], "permittedUsers": []}}""")
        assertEquals(403, host.call("helper", "POST", "grazie/chat/messages", text).status)

        assertEquals(200, host.call("admin", "POST", "admin/projects/DEMO/plugins/grazie", """{"disabled": true}""").status)
        // Disabling AI on DEMO alone does not block a ticket command.
        assertEquals(200, host.call("user", "POST", "grazie/chat/messages", ticket).status)
        System.setProperty("jetbrains.youtrack.feature.grazieSensitiveProjects", "true")
        try {
            // With the grazieSensitiveProjects property set, the ticket in the disabled project is
            // refused. A plain text command, tied to no project, still passes.
            assertEquals(403, host.call("user", "POST", "grazie/chat/messages", ticket).status)
            assertEquals(200, host.call("user", "POST", "grazie/chat/messages", text).status)
        } finally {
            // Both the property and the project switch are reset, so later tests see the defaults.
            System.clearProperty("jetbrains.youtrack.feature.grazieSensitiveProjects")
            host.call("admin", "POST", "admin/projects/DEMO/plugins/grazie", """{"disabled": false}""")
        }
    }

    @Test
    fun `an answer is read by its owner only and can be marked applied`() {
        val id = host.call("user", "POST", "grazie/chat/messages", """{"command": ${command("PoliteComment", """"comment": {"id": "DEMO-1-c1"}""")}}""").json!!["id"].asText()
        host.awaitAnswer("user", id)
        // Only the owner may read an answer; even admin gets 403.
        assertEquals(403, host.call("admin", "GET", "grazie/chat/responses/$id").status)
        // Marking the answer applied is what the usage statistics count below.
        assertEquals(200, host.call("user", "POST", "grazie/chat/responses/$id", """{"applied": true}""").status)
        // The window covers the last minute, so the answer just applied falls inside it. The check
        // uses >= 1 because earlier runs in the same window may add more.
        val usage = host.call("admin", "GET", "grazie/statistics/usage?start=${System.currentTimeMillis() - 60_000}&end=${System.currentTimeMillis()}").json!!
        val polite = usage.flatMap { it["data"] }.first { it["command"].asText() == "PoliteComment" }
        assertTrue(polite["applied"].asInt() >= 1)
    }

    @Test
    fun `processors send only what the user may read, and the language asked for`() {
        host.ask("user", command("SummarizeTicket", """"ticket": {"id": "OPEN-1"}"""))
        // OPEN-1 holds text marked Support only. It is left out of the content sent for user, but
        // included for helper at the next request.
        assertFalse(lastTaskParameters().getValue("content").contains("Support only"))
        assertEquals("Issue", lastTaskParameters()["type"])
        host.ask("helper", command("SummarizeTicket", """"ticket": {"id": "OPEN-1"}"""))
        assertTrue(lastTaskParameters().getValue("content").contains("Support only"))
        // Free text is sent as text, lang and a words limit of 40. Map equality also proves that
        // no other parameter is sent.
        assertEquals(mapOf("text" to "Count words", "lang" to "English", "words" to "40"),
            host.ask("user", command("SummarizeTextAiCommand", """"text": "Count words"""")).let { lastTaskParameters() })
        // language sits beside the command at request level, and it becomes a system parameter
        // asking for German.
        host.ask("user", """${command("SummarizeTextAiCommand", """"text": "Count words"""")}, "language": "de"""")
        assertEquals("Answer must be in German.", lastTaskParameters()["system"])
        // Unlike OPEN-1, the DEMO-1 ticket command is refused to helper.
        assertEquals(403, host.call("helper", "POST", "grazie/chat/messages", """{"command": ${command("SummarizeTicket", """"ticket": {"id": "DEMO-1"}""")}}""").status)
    }

    @Test
    fun `a refused task fails its answer and is not counted, chats join messages and order system prompts`() {
        val failures = grazieLocalTelemetry.failedTaskApiRequests
        // Empty text makes the task fail, so the answer reports failed, yet failedTaskApiRequests
        // does not change.
        val empty = host.ask("user", command("SummarizeTextAiCommand", """"text": """""))
        assertTrue(empty["failed"].asBoolean())
        assertEquals(failures, grazieLocalTelemetry.failedTaskApiRequests)

        // The client bean is called directly to check how chat messages are built.
        val client = host.context.getBean(GrazieClient::class.java)
        // The system prompts are passed as 2 then 1, but they are sent ordered by that number
        // (early before late) and joined with a space. The user messages a and b are joined with a
        // newline. The profile shows up as grazie-chat-llama-v2-13b.
        val id = transactional { client.sendMessages(ChatProfile.LLAMA, listOf("a", "b"), listOf(SystemPrompt(2, "late"), SystemPrompt(1, "early"))) }
        await { grazieChatHandler[id]!!.finished }
        assertEquals("grazie-chat-llama-v2-13b | system_message: early late | user_message: a\nb", grazieChatHandler[id]!!.response)
    }

    @Test
    fun `the grammar check returns corrections, is refused with the spell checker off, and counts upstream errors`() {
        // For a repeated word, the first correction replaces it with the single word is.
        val corrections = host.call("user", "POST", "grazie/gec", """{"text": "It is is done"}""").json!!["corrections"]
        assertEquals("is", corrections[0]["replacement"].asText())
        val failures = grazieLocalTelemetry.failedGrammarApiRequests
        // Blank text is rejected with 422 and counted as exactly one failed grammar request.
        assertEquals(422, host.call("user", "POST", "grazie/gec", """{"text": " "}""").status)
        assertEquals(failures + 1, grazieLocalTelemetry.failedGrammarApiRequests)
        // With the spell checker off in the settings, the grammar endpoint answers 403.
        host.enable("""{"enableSpellChecker": false}""")
        assertEquals(403, host.call("user", "POST", "grazie/gec", """{"text": "It is is done"}""").status)
    }
}
