/*
 * Reacts to license parameter changes by refreshing the Grazie client's token and quota. It
 * reports itself active only while the stored Grazie settings have the client enabled. For hosted
 * installations, a token refresh happens only when the seat counts change. Other installations
 * refresh on any change. The quota is then updated only for a license that has not expired.
 */
package jetbrains.youtrack.grazie.plugin

import jetbrains.charisma.main.config.ConfigurationUtil
import jetbrains.youtrack.grazie.api.GrazieClient
import jetbrains.youtrack.grazie.persistance.XdGrazieSettings
import jetbrains.youtrack.license.CharismaLicenseCheckerContainer
import jetbrains.youtrack.license.LicenseParamsChangeListener
import mu.KLogging
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

/*
 * Propagates YouTrack license changes onto Grazie:
 * refreshes the Grazie token and quota when license params change.
*/
@Service
class GrazieLicenseListener : LicenseParamsChangeListener {
    companion object : KLogging()
    override fun isActive() = XdGrazieSettings.get().isClientEnabled()

    @Autowired
    lateinit var client: GrazieClient;

    override fun handle(
        old: CharismaLicenseCheckerContainer.LicenseParamsShort,
        current: CharismaLicenseCheckerContainer.LicenseParamsShort
    ) {
        if (ConfigurationUtil.isYoutrackHosted()) {
            // Only user or agent count changes count here. For example, a new expiration time with
            // the same counts leaves the token alone.
            if (old.userCount != current.userCount || old.agentCount != current.agentCount) {
                logger.info("Updated user or agent count for cloud youtrack refreshing grazie token")
                client.refreshToken(true)
            }
        } else {
            // On-premise: refresh token on every license change
            logger.info("New license for youtrack-server, refreshing license")
            client.refreshToken(async = true)
        }

        // Expiration is compared in epoch milliseconds against the current time. An expired
        // license still gets its token refreshed above, but its quota is not updated.
        if (current.expirationTime > System.currentTimeMillis()) {
            // If license is not expired, refresh quota on Grazie
            client.updateQuota()
        } else {
            logger.info("License is expired, do not refresh grazie quota")
        }
    }
}
