// Stand-in for the host's REST layer (jetbrains.gap): one entity served at a path; GET returns it,
// POST updates it from the body, and its properties serve sub-resources.
package jetbrains.gap.resource.components.impl.delegate

import javax.ws.rs.ForbiddenException
import javax.ws.rs.GET
import javax.ws.rs.POST
import javax.ws.rs.Path
import javax.ws.rs.PathParam
import javax.ws.rs.Produces
import javax.ws.rs.core.MediaType
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.EntityJson
import jetbrains.gap.resource.components.ReadOnlyResourceFactory
import jetbrains.youtrack.misc.integration.objectMapper
import kotlin.reflect.KProperty1

class SingleValueResourceFactory : ReadOnlyResourceFactory<Entity, Entity> {
    override fun getSubResourceForEntity(parent: Entity, property: KProperty1<Entity, Entity>, filter: ((Entity, Any?) -> Boolean)?) =
        SingleValueWithSubResources(property.get(parent))
}

@Produces(MediaType.APPLICATION_JSON)
open class SingleValueWithSubResources<T : Entity>(val value: T) {
    @GET
    fun get(): Any {
        if (!value.canAccess()) throw ForbiddenException()
        return value
    }

    @POST
    fun update(body: String): Any {
        if (!value.canAccess() || !value.canUpdate()) throw ForbiddenException()
        value.updateFrom(EntityJson.read(objectMapper.readTree(body), value::class))
        return value
    }

    @Path("{property}")
    fun getSubResource(@PathParam("property") name: String): Any = EntityJson.subResource(value, name)
}
