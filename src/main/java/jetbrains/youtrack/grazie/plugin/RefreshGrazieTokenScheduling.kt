/*
 * Daily scheduled job that runs a Grazie token refresh and then a quota update through the
 * injected client. It runs only while the client is enabled in XdGrazieSettings and the
 * application metadata holds no license error; a null or blank licenseError counts as none.
 */
package jetbrains.youtrack.grazie.plugin

import java.util.Random

import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.grazie.api.GrazieClient
import jetbrains.youtrack.grazie.persistance.XdGrazieSettings
import jetbrains.youtrack.scheduling.LocalCronScheduling

import mu.KLogging

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component
@LocalScoped
class RefreshGrazieTokenScheduling : LocalCronScheduling() {
  companion object : KLogging()
  @Autowired
  lateinit var client: GrazieClient
  /**
   * Six-field cron with seconds first: second 1..58, minute 0..14, hour 4, each drawn once when
   * the instance is built. For example, nextInt(58)=9 and nextInt(15)=3 give "10 3 4 * * ?".
   */
  override val cron: String = "${(Random().nextInt(58)) + 1} ${Random().nextInt(15)} 4 * * ?"

  override fun shouldExecute(): Boolean = XdGrazieSettings.get().isClientEnabled() && xdApplicationMetaData.licenseError.isNullOrBlank()

  override fun execute() {
    logger.info("Daily refresh for Grazie Token")
    client.refreshToken(false)
    client.updateQuota()
  }
}
