// Stand-in for the host's outbound connection settings; no proxy is configured here.
package jetbrains.charisma.persistent.globalSettings

import javax.ws.rs.client.ClientRequestFilter

object outboundConnectionManager {
    fun buildJerseyClientFilter() = ClientRequestFilter { }
}
