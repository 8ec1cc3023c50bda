package jetbrains.youtrack.grazie.client

import javax.ws.rs.client.Invocation
import javax.ws.rs.client.WebTarget
import javax.ws.rs.core.MediaType

/**
 * A target whose requests are prepared by builder and then send grazieEntity through
 * SSECustomInvocationBuilder, so an event source opening it posts the entity.
 */
class CustomSSETarget(
    private val base: WebTarget,
    private val grazieEntity: GrazieEntity,
    private val exceptionHandler: (Throwable) -> Unit,
    private val builder: Invocation.Builder.() -> Invocation.Builder
) : WebTarget by base {
    override fun request(): Invocation.Builder = wrap(base.request())

    override fun request(vararg acceptedResponseTypes: String?): Invocation.Builder = wrap(base.request(*acceptedResponseTypes))

    override fun request(vararg acceptedResponseTypes: MediaType?): Invocation.Builder = wrap(base.request(*acceptedResponseTypes))

    private fun wrap(request: Invocation.Builder) = SSECustomInvocationBuilder(request.builder(), grazieEntity, exceptionHandler)
}
