/*
 * Talks over HTTP to a remote language service: it streams chat and task results as server-sent
 * events, posts grammar corrections, and fetches an auth token and quota figures. Two Jersey
 * clients are built once in init: sseClient, with SSE support and long timeouts, carries the
 * streamed calls and grammar correction, and apiClient, with short timeouts, carries token and
 * quota calls. sendMessages and callTask build a request body, wrap the target with auth headers
 * in createSSETarget, then sendDataToGrazie registers a GrazieChat under a fresh UUID and opens an
 * EventSource whose events are routed to that chat. The token is shared through
 * getGrazieTokenHolder(), and calls that need it refresh it first when it is null. Callbacks run
 * off the request thread, so each one captures the bean container, MDC and user beforehand and
 * restores them inside.
 */
package jetbrains.youtrack.grazie.client

import com.fasterxml.jackson.databind.ObjectMapper
import java.io.IOException
import java.util.UUID
import javax.annotation.PostConstruct
import javax.ws.rs.ClientErrorException
import javax.ws.rs.ForbiddenException
import javax.ws.rs.ProcessingException
import javax.ws.rs.WebApplicationException
import javax.ws.rs.client.Client
import javax.ws.rs.client.ClientBuilder
import javax.ws.rs.client.ClientRequestContext
import javax.ws.rs.client.ClientRequestFilter
import javax.ws.rs.client.Entity
import javax.ws.rs.client.Invocation
import javax.ws.rs.client.InvocationCallback
import javax.ws.rs.client.WebTarget
import javax.ws.rs.core.Response
import jetbrains.charisma.main.config.ConfigurationParameter
import jetbrains.charisma.main.config.ConfigurationUtil
import jetbrains.charisma.persistent.globalSettings.outboundConnectionManager
import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.youtrack.api.misc.GrazieCredentialsProvider
import jetbrains.youtrack.core.configuration.centralManager
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.principalManager
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.core.withBeanContainer
import jetbrains.youtrack.grazie.api.GrazieClient
import jetbrains.youtrack.grazie.chat.GrazieChat
import jetbrains.youtrack.grazie.chat.grazieChatHandler
import jetbrains.youtrack.grazie.persistance.XdGrazieSettings
import jetbrains.youtrack.grazie.promts.ChatProfile
import jetbrains.youtrack.grazie.promts.SystemPrompt
import jetbrains.youtrack.grazie.rest.assertGrazieAccessible
import jetbrains.youtrack.grazie.telemetry.GrazieTelemetry
import jetbrains.youtrack.misc.integration.objectMapper
import jetbrains.youtrack.rest.JacksonObjectMapperProvider
import jetbrains.youtrack.spring.controller.BaseApplication
import jetbrains.youtrack.spring.controller.WebLocalScope
import mu.KLogging
import org.glassfish.jersey.jackson.JacksonFeature
import org.glassfish.jersey.media.sse.EventSource
import org.glassfish.jersey.media.sse.SseFeature
import org.slf4j.MDC
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service("grazieClient")
class GrazieClientImpl  : GrazieClient {
    /**
     * Header names, markers and paths; the get() properties are computed again on every access, so
     * configuration changes are seen by the next request.
     */
    companion object: KLogging() {
        const val AGENT_HEADER_NAME = "Grazie-Agent"

        /**
         * Comma-separated system property with blank entries dropped; for example "A,,B" gives
         * ["A", "B"]. Entries are not trimmed, so "A, B" gives "A" and " B".
         */
        private val AUTH_TOKEN_HEADER_NAME: List<String>
            get() {
                return System.getProperty("jetbrains.youtrack.grazie.auth_headers", "Grazie-Authenticate-Jwt").split(",").filter { it.isNotBlank() }
            }


        const val USER_IP_HEADER_NAME = "Grazie-Original-User-IP"
        /**
         * Compared against the raw payload of each SSE event, before any JSON parsing.
         */
        const val END = "end"
        const val GRAZIE_AUTH_PATH = "auth/youtrack/provide-access"
        /**
         * JSON value whose version is the application version and build joined by a dot.
         */
        val AGENT_HEADER_VALUE: String get() = """{"name": "YouTrack", "version": "${centralManager.applicationVersion}.${centralManager.applicationBuild}"}"""

        /**
         * Hosted installs always use the configuration parameter; otherwise a non-null url in
         * XdGrazieSettings takes precedence over it.
         */
        val GRAZIE_HOST: String get() {
            return if (ConfigurationUtil.isYoutrackHosted()) {
                ConfigurationParameter.getParameter("jetbrains.youtrack.grazie.host", "https://api.app.prod.grazie.aws.intellij.net")
            } else {
                XdGrazieSettings.get().url ?: ConfigurationParameter.getParameter("jetbrains.youtrack.grazie.host", "https://api.app.prod.grazie.aws.intellij.net")
            }
        }
        /**
         * Paths are relative and are joined to GRAZIE_HOST with a "/" at each call site.
         */
        val GRAZIE_BOT_PATH: String get() = ConfigurationParameter.getParameter("jetbrains.youtrack.grazie.chat.path", "application/v5/llm/chat/stream/v6")
        val GRAZIE_TASK_PATH: String get() = ConfigurationParameter.getParameter("jetbrains.youtrack.grazie.task.path", "application/v5/task/stream/v2")
        val GRAZIE_QUOTA_PATH: String get() = ConfigurationParameter.getParameter("jetbrains.youtrack.grazie.quota.path", "application/v5/quota/get")
        val GRAZIE_QUOTA_REFILL_PATH: String get() = ConfigurationParameter.getParameter("jetbrains.youtrack.grazie.quota_refill.path", "application/v5/quota/metadata/refill")
        val GRAZIE_GEC_PATH: String get() = ConfigurationParameter.getParameter("jetbrains.youtrack.grazie.gec.path", "application/v5/gec/correct/v2")

        // Rejects every outgoing request while the application runs in dumb mode
        object DumbModeClientFilter : ClientRequestFilter {
            // Registered only when dumb mode holds during init; it aborts each request before it
            // is sent, so callers see the failure through their own catch blocks.
            override fun filter(requestContext: ClientRequestContext) {
                throw IllegalStateException("Cannot make requests in dumb mode")
            }
        }
    }

    @Autowired
    lateinit var telemetry: GrazieTelemetry

    /**
     * Used for streamed chat and task calls and for grammar correction.
     */
    private lateinit var sseClient: Client

    /**
     * Used for token and quota calls.
     */
    private lateinit var apiClient: Client

    private lateinit var credentialsProvider : GrazieCredentialsProvider

    /**
     * Keeps the first provider that reports itself enabled; Kotlin's first throws
     * NoSuchElementException when none is enabled, which stops the bean from being created.
     */
    @Autowired
    fun setCredentialsProviders(providers: Collection<GrazieCredentialsProvider>) {
        credentialsProvider = providers.first { it.isEnabled }
    }

    /**
     * Dumb mode is checked only here, once, so later changes to it do not affect the clients
     * already built.
     */
    @PostConstruct
    private fun init() {
        // Connect timeout of 30 s and read timeout of 120 s, four and eight times the apiClient
        // values.
        val sseBuilder = ClientBuilder.newBuilder()
            .register(SseFeature::class.java)
            .property("jersey.config.client.connectTimeout", 30000)
            .property("jersey.config.client.readTimeout", 120000)
            .register(JacksonObjectMapperProvider::class.java)
            .register(JacksonFeature::class.java)
            .register(outboundConnectionManager.buildJerseyClientFilter())
            .register(GrazieExecutorProvider::class.java)
        sseClient = (if (centralManager.isAppDumbMode) sseBuilder.register(DumbModeClientFilter) else sseBuilder).build()

        val apiBuilder = ClientBuilder.newBuilder()
            .property("jersey.config.client.connectTimeout", 15000)
            .property("jersey.config.client.readTimeout", 15000)
            .register(JacksonObjectMapperProvider::class.java)
            .register(JacksonFeature::class.java)
            .register(outboundConnectionManager.buildJerseyClientFilter())
            .register(GrazieExecutorProvider::class.java)
        apiClient = (if (centralManager.isAppDumbMode) apiBuilder.register(DumbModeClientFilter) else apiBuilder).build()
    }

    internal val mapper : ObjectMapper get() = objectMapper

    /**
     * Captures the current bean container and MDC on the calling thread, because errorHandler runs
     * later on a client thread where neither is set.
     */
    private fun createSSETarget(entity: GrazieEntity, path: String, chatHandlerId: UUID): WebTarget {
        val beanContainer = WebLocalScope.getContainer()
        val mdcCopy = MDC.getCopyOfContextMap()
        val errorHandler: (Throwable) -> Unit = { e: Throwable ->
            withBeanContainer(beanContainer) {
                try {
                    MDC.setContextMap(mdcCopy)
                    // HTTP error responses log the body the service returned; an IOException cause
                    // is logged as a message only, without a stack trace.
                    when (e) {
                        is WebApplicationException -> logger.error("Error received from Grazie: '${e.readError()}'", e)
                        is ProcessingException -> if (e.cause is IOException) {
                            logger.error("Cannot connect to Grazie: ${e.message}")
                        } else {
                            logger.error("Error from Grazie", e)
                        }
                        else -> logger.error("Error from Grazie", e)
                    }
                    telemetry.handleTaskApiError(e)
                } finally {
                    // In finally so the chat is told about the error even if logging or telemetry
                    // throws.
                    grazieChatHandler[chatHandlerId]?.onError(e)
                    MDC.clear()
                }
            }
        }
        // The request can be null outside a web request, in which case the user IP header is sent
        // with a null value.
        val request = BaseApplication.getRequest()
        val ip = request?.remoteAddr
        // Fetches a token synchronously the first time; if that fails the token stays null.
        if (getGrazieTokenHolder().token == null) {
            refreshToken(false)
        }
        // Falls back to an empty string so the header builder below always receives a String.
        val token = getGrazieTokenHolder().token ?: ""
        return CustomSSETarget(
            sseClient.target("$GRAZIE_HOST/$path"),
            entity, errorHandler) {
            applyAuth(this, token)
                .header(USER_IP_HEADER_NAME, ip)
        }
    }

    internal fun applyAuth(authBuilder: Invocation.Builder, authToken: String?): Invocation.Builder {
        var builder = authBuilder.header(AGENT_HEADER_NAME, AGENT_HEADER_VALUE)
        for (header in AUTH_TOKEN_HEADER_NAME) {
            builder = authBuilder.header(header, authToken)
        }
        return builder

    }

    /**
     * With concatPrompts, ["a", "b"] becomes ["a\nb"]. System prompts are sorted by ascending
     * priority and joined with spaces: priority 2 "x" and priority 1 "y" give "y x". Returns the
     * handler at once; results arrive asynchronously on the chat registered under it.
     */
    override fun sendMessages(chatProfile: ChatProfile, userMessages: List<String>, systemMessages: List<SystemPrompt>): UUID {
        val handler = UUID.randomUUID()
        val joinedMessages = if (chatProfile.concatPrompts) listOf(userMessages.joinToString("\n")) else userMessages
        val systemMessage = systemMessages.sortedBy { it.priority }.joinToString(" ") { it.text }
        val target = createSSETarget(
            GrazieChatWrapper.fromMessage(
                chatProfile,
                listOf(systemMessage),
                joinedMessages
            ),
            GRAZIE_BOT_PATH,
            handler
        )
        sendDataToGrazie(target, handler)
        return handler
    }

    /**
     * Same flow as sendMessages, with a task invocation body sent to the task path.
     */
    override fun callTask(taskId: String, params: List<GrazieClient.Param>): UUID {
        val handler = UUID.randomUUID()
        val target = createSSETarget(
            GrazieTaskInvocation.fromParams(taskId, params),
            GRAZIE_TASK_PATH,
            handler
        )
        sendDataToGrazie(target, handler)
        return handler
    }

    /**
     * The chat is stored in grazieChatHandler before the stream is opened, so the first events
     * already find it.
     */
    private fun sendDataToGrazie(target: WebTarget, handler: UUID) {
        val eventSource = EventSource.target(target).build()
        grazieChatHandler.addResult(GrazieChat(handler, loggedInUser))
        val container = WebLocalScope.getContainer()
        // loggedInUser is read here on the calling thread; the callback then runs under it as a
        // temporary server principal.
        val user = loggedInUser
        val mdc = MDC.getCopyOfContextMap()
        eventSource.register(
            {
                try {
                    withBeanContainer(container) {
                        MDC.setContextMap(mdc)
                        try {
                            principalManager.setTemporaryServerPrincipal(user)
                            val data = String(it.rawData, Charsets.UTF_8)
                            // the stream signals completion with the END marker
                            if (END == data) {
                                eventSource.close()
                                val chat = grazieChatHandler[handler] ?: return@withBeanContainer
                                chat.finished = true
                                return@withBeanContainer
                            }
                            try {
                                val event = mapper.readValue(data, GrazieChatResponse::class.java)
                                logger.trace { "Grazie SSE: $data" }
                                // type is preferred and eventType is used only when type is blank;
                                // matching ignores case, so "Content" and "content" both reach
                                // onMessage.
                                when ((event.type.takeIf { it.isNotBlank() } ?: event.eventType).lowercase()) {
                                    "data" -> grazieChatHandler[handler]?.onMessage(event.current)
                                    "content" -> grazieChatHandler[handler]?.onMessage(event.content)
                                    "quotametadata" -> {
                                        val quota = event.updated
                                        if (quota != null) {
                                            // Written in its own transaction because the callback
                                            // runs outside any request transaction.
                                            transactional { XdGrazieSettings.get().applyQuota(quota, null) }
                                        } else {
                                            // domain is used when present, else username, only to
                                            // identify the install in the warning.
                                            val username = xdApplicationMetaData.domain ?: xdApplicationMetaData.username
                                            logger.warn("quota without data received for $username")
                                        }
                                    }
                                    else -> {
                                        logger.warn("Unknown event type from grazie " + event.type)
                                    }
                                }
                            } catch (e: Throwable) {
                                logger.error("Failed to decode message from grazie. $data", e)
                                grazieChatHandler[handler]?.onError(e)
                                telemetry.handleTaskApiError(e)
                            }
                        } finally {
                            // Unset in finally so the principal never stays on the pooled callback
                            // thread.
                            principalManager.unsetTemporaryServerPrincipal()
                        }
                    }
                } finally {
                    MDC.clear()
                }
            }
        )
        // Called after register so no event arrives before the listener is attached.
        eventSource.open()
    }

    override fun assertGrazieEnabled() = loggedInUser.assertGrazieAccessible()

    /**
     * Throws ForbiddenException, which JAX-RS maps to a 403 response.
     */
    override fun assertGECEnabled() {
        if (!XdGrazieSettings.get().enableSpellChecker) {
            throw ForbiddenException()
        }
    }

    /**
     * Synchronous call that returns the raw Response to the caller; body is sent as JSON as given.
     * The token is read again after refresh and may still be null if the refresh failed.
     */
    override fun performGrammarCorrection(body: String): Response {
        val token = getGrazieTokenHolder().token
        if (token == null) {
            refreshToken(false)
        }
        return applyAuth(sseClient.target("$GRAZIE_HOST/$GRAZIE_GEC_PATH").request(), getGrazieTokenHolder().token).post(Entity.json(body))
    }

    /**
     * A hardcoded token is never replaced; when the client is disabled the token is cleared, so
     * later calls go out without a token. Failures are logged and reported to telemetry, never
     * thrown.
     */
    override fun refreshToken(async: Boolean) {

        if (getGrazieTokenHolder().isHardcodedToken) {
            return
        }

        if (!XdGrazieSettings.get().isClientEnabled()) {
            getGrazieTokenHolder().token = null
            return
        }
        var success = false
        try {
            val tokenRequest = Entity.json(credentialsProvider.authRequestBody)
            if (async) {
                val container = WebLocalScope.getContainer()
                // Set before dispatch because async failures are reported from failed(); here
                // success only means the request was sent.
                success = true
                apiClient.target("$GRAZIE_HOST/$GRAZIE_AUTH_PATH").request().async().post(tokenRequest, object : InvocationCallback<GrazieToken> {
                    override fun completed(response: GrazieToken?) {
                        // A null response leaves the previous token in place.
                        withBeanContainer(container) {
                            logger.info("Async updated grazie token")
                            response?.let {
                                getGrazieTokenHolder().token = it.token
                            }
                        }
                    }

                    override fun failed(throwable: Throwable?) {
                        logger.warn("Failed to load grazie token")
                        telemetry.handleTokenRequestError()
                    }

                })
            } else {
                // The synchronous token request carries the agent header only, with no auth token.
                val response = apiClient.target("$GRAZIE_HOST/$GRAZIE_AUTH_PATH").request()
                    .header(AGENT_HEADER_NAME, AGENT_HEADER_VALUE).post(tokenRequest, GrazieToken::class.java)
                success = true
                getGrazieTokenHolder().token = response.token
            }

        } catch (e: ClientErrorException) {
            logger.warn("Failed to refresh grazie token, response: ${e.readError()}", e)
        } catch (e: ProcessingException) {
            if (e.cause is IOException) {
                logger.warn("Failed to refresh grazie token:" + e.cause?.message)
            } else {
                logger.warn("Failed to refresh grazie token", e)
            }
        } catch (e: Throwable) {
            logger.warn("Failed to refresh grazie token", e)
        }
        if (!success) {
            telemetry.handleTokenRequestError()
        }
    }

    /**
     * Does nothing without a token and does not refresh one. The quota and refill requests run one
     * after the other, and both must succeed before applyQuota stores their values.
     */
    override fun updateQuota() {
        var success = false
        val token = getGrazieTokenHolder().token
        if (token != null) {
            try {
                val quota = applyAuth(apiClient.target("$GRAZIE_HOST/${GRAZIE_QUOTA_PATH}").request(), getGrazieTokenHolder().token)
                    .post(Entity.json(null), CurrentQuota::class.java)
                val quotaRefill = applyAuth(apiClient.target("$GRAZIE_HOST/${GRAZIE_QUOTA_REFILL_PATH}").request(), getGrazieTokenHolder().token)
                    .post(Entity.json(null), QuotaRefillResponse::class.java)
                // Set before applyQuota, so an exception thrown there is logged but not reported
                // to telemetry as a quota refresh error.
                success = true
                XdGrazieSettings.get().applyQuota(quota.current, quotaRefill.current)
            } catch (e: ClientErrorException) {
                logger.warn("Failed to refresh grazie quota, response from Grazie:${e.readError()}", e)
            } catch (e: ProcessingException) {
                if (e.cause is IOException) {
                    logger.warn("Failed to refresh grazie quota:" + e.cause?.message)
                } else {
                    logger.warn("Failed to refresh grazie quota", e)
                }
            } catch (e: Throwable) {
                logger.warn("Failed to refresh grazie quota", e)
            }
            if (!success) {
                telemetry.handleQuotaRefreshError()
            }
        }
    }
}
