// Stand-in for the host's REST layer (jetbrains.gap): a root resource of one entity, whose
// properties serve sub-resources.
package jetbrains.gap.resource.components.impl

import javax.ws.rs.ForbiddenException
import javax.ws.rs.GET
import javax.ws.rs.Path
import javax.ws.rs.PathParam
import javax.ws.rs.Produces
import javax.ws.rs.core.MediaType
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.EntityJson
import kotlin.reflect.KClass

interface SingletonRootEntityResource<T : Entity> {
    val baseType: KClass<T>

    fun doGet(): T

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    fun get(): Any = doGet().also { if (!it.canAccess()) throw ForbiddenException() }
}

interface DelegateBasedSubResourceGetter<T : Entity> {
    fun doGet(): T

    @Path("{property}")
    fun getSubResource(@PathParam("property") name: String): Any = EntityJson.subResource(doGet(), name)
}
