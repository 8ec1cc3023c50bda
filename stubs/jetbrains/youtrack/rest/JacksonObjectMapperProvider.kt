// Stand-in for the host's JAX-RS provider of its JSON mapper.
package jetbrains.youtrack.rest

import com.fasterxml.jackson.databind.ObjectMapper
import javax.ws.rs.ext.ContextResolver
import jetbrains.youtrack.misc.integration.objectMapper

class JacksonObjectMapperProvider : ContextResolver<ObjectMapper> {
    override fun getContext(type: Class<*>?): ObjectMapper = objectMapper
}
