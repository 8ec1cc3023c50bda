/*
 * Exposes a POST endpoint at grazie/gec that passes the raw request body to the Grazie client for
 * grammar correction and returns the upstream JSON unchanged. The client's enablement assertion
 * runs first, then the correction call. On a non-success status, the upstream body is logged,
 * telemetry records the error and the same status is thrown back to the caller.
 */
package jetbrains.youtrack.grazie.rest

import javax.ws.rs.POST
import javax.ws.rs.Path
import javax.ws.rs.Produces
import javax.ws.rs.WebApplicationException
import javax.ws.rs.core.MediaType
import javax.ws.rs.core.Response

import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.Resource
import jetbrains.youtrack.grazie.api.GrazieClient
import jetbrains.youtrack.grazie.client.GrazieClientImpl
import jetbrains.youtrack.grazie.telemetry.GrazieTelemetry

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service
@Path("grazie/gec")
class GrammarCheckResource: Resource<Entity> {
    @Autowired
    lateinit var grazieClient: GrazieClient

    @Autowired
    lateinit var telemetry: GrazieTelemetry

    @POST
    @Produces(MediaType.APPLICATION_JSON)
    fun performGrammarCheck(body: String): String {
        // Runs before the correction request, so the upstream call is only made once this check
        // returns.
        grazieClient.assertGECEnabled()
        val grazieResponse = grazieClient.performGrammarCorrection(body)
        // Compares status families, so any 2xx (for example 201 or 204) counts as success, not
        // only 200.
        if (grazieResponse.statusInfo.family != Response.Status.OK.family) {
            GrazieClientImpl.logger.error("Failed to perform grammar correction: ${grazieResponse.readEntity(String::class.java)}")
            telemetry.handleGrammarCorrectionError()
            // Rethrows the upstream status code as is, so an upstream 429 reaches the caller as
            // 429.
            throw WebApplicationException(grazieResponse.status)
        }
        // Reached only on success, so the entity is read once on each path.
        return grazieResponse.readEntity(String::class.java)
    }
}
