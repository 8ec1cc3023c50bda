/*
 * Reacts to synchronous updates of the Grazie settings entity, but does nothing while the
 * application metadata reports a license error. When the enabled or spellchecker flag changes and
 * either flag ends up on, it may switch the spellchecker on. It then refreshes the AI config URL,
 * the token and the quota, in that order. When cycleRestart changes and the client is enabled, it
 * schedules the next quota update.
 */
package jetbrains.youtrack.grazie.persistance

import jetbrains.charisma.main.config.ConfigurationUtil
import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.youtrack.core.persistent.SelfRegisteredXdListener
import jetbrains.youtrack.grazie.api.GrazieClient
import jetbrains.youtrack.grazie.client.AiConfigLoader
import jetbrains.youtrack.grazie.service.grazieQuotaRefresher
import kotlinx.dnq.util.hasChanges
import mu.KLogging
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service
class GrazieSettingsListener : SelfRegisteredXdListener<XdGrazieSettings>() {
    companion object : KLogging()

    @Autowired
    lateinit var client: GrazieClient

    @Autowired
    lateinit var aiConfigLoader: AiConfigLoader

    override fun updatedSync(old: XdGrazieSettings, current: XdGrazieSettings) {
        // A null or empty license error means no error; any non-empty text stops all processing
        // below.
        val licenseError = xdApplicationMetaData.licenseError
        if (!licenseError.isNullOrEmpty()) {
            logger.info("Skipping grazie updates, due to license error.")
            return
        }

        // The client counts as enabled if either flag is on, so turning on only the spellchecker
        // also triggers the refresh.
        if (old.isEnableClientChanged() && current.isClientEnabled()) {
            // Only hosted installs whose spellchecker was not explicitly disabled get it switched
            // on, by writing to the current entity within this same update.
            if (!current.spellCheckWasDisabled && ConfigurationUtil.isYoutrackHosted()) {
                current.enableSpellChecker = true
                logger.info("Auto enabling the spellchecker along with grazie, as it wasn't mandatory disabled")
            }

            aiConfigLoader.refreshUrl()
            logger.info("Grazie was enabled, refreshing token")
            client.refreshToken(true)
            client.updateQuota()
        }

        if (old hasChanges XdGrazieSettings::cycleRestart && current.isClientEnabled()) { // do not update quota if grazie was disabled
            grazieQuotaRefresher.scheduleNextQuotaUpdate()
        }
    }
}
