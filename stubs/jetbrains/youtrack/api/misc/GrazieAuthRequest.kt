// Stand-in for the host's API: the body of an AI-service token request.
package jetbrains.youtrack.api.misc

import jetbrains.charisma.main.config.ConfigurationUtil
import jetbrains.charisma.persistent.xdApplicationMetaData

class GrazieAuthRequest(val licenseName: String, val license: String)

/** The host's provider for hosted instances: the instance's domain stands for its licence. */
class HostedGrazieCredentialsProvider : GrazieCredentialsProvider {
    override fun isEnabled() = ConfigurationUtil.isYoutrackHosted()

    override fun getAuthRequestBody() = GrazieAuthRequest(xdApplicationMetaData.domain ?: "", xdApplicationMetaData.uuid)
}
