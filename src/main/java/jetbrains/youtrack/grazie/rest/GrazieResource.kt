/*
 * Serves the grazie REST root as a freshly built Grazie entity. It also adds an admin-only
 * endpoint that returns sampled usage statistics for a time range, expressed in the caller's time
 * zone.
 */
package jetbrains.youtrack.grazie.rest

import javax.ws.rs.ForbiddenException
import javax.ws.rs.GET
import javax.ws.rs.Path
import javax.ws.rs.Produces
import javax.ws.rs.QueryParam
import javax.ws.rs.core.MediaType
import jetbrains.charisma.customfields.simple.date.getTimeZone
import jetbrains.gap.resource.components.impl.DelegateBasedSubResourceGetter
import jetbrains.gap.resource.components.impl.SingletonRootEntityResource
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.grazie.service.GrazieSampledUsage
import jetbrains.youtrack.grazie.service.GrazieUsageSampling
import jetbrains.youtrack.grazie.service.grazieUsageService
import org.joda.time.DateTime
import org.springframework.stereotype.Component
import kotlin.reflect.KClass

@Component
@Path("grazie")
@Produces(MediaType.APPLICATION_JSON)
class GrazieResource : SingletonRootEntityResource<Grazie>, DelegateBasedSubResourceGetter<Grazie> {

    override val baseType: KClass<Grazie> = Grazie::class

    /**
     * Each GET builds a new Grazie instance rather than looking up a stored root.
     */
    override fun doGet(): Grazie = Grazie()

    @Path("statistics/usage")
    @GET
    fun loadUsage(@QueryParam("start") start: Long, @QueryParam("end") end: Long, @QueryParam("sampling") sampling: GrazieUsageSampling?): List<GrazieSampledUsage> {
        // Callers without admin-read permission get a 403 before any usage data is loaded.
        if (!security.hasPermission(loggedInUser, Permission.ADMIN_READ_APP)) {
            throw ForbiddenException()
        }
        // DateTime(Long) takes epoch milliseconds. withZone keeps the same instant and only
        // changes the zone to the logged-in user's, so both bounds share that zone.
        val timeZone = getTimeZone(loggedInUser)
        val startDate = DateTime(start).withZone(timeZone)
        val endDate = DateTime(end).withZone(timeZone)
        // Sampling falls back to DAY when the query parameter is omitted.
        return grazieUsageService.loadUsage(startDate, endDate, sampling ?: GrazieUsageSampling.DAY)
    }
}
