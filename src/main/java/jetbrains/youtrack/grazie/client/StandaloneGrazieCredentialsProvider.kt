/*
 * Supplies the license name and key used to authenticate to Grazie. Free self-hosted installs get
 * one of the shared free keys, and other installs get the instance's own registration data.
 */
package jetbrains.youtrack.grazie.client

import jetbrains.charisma.main.config.ConfigurationUtil
import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.youtrack.api.misc.GrazieAuthRequest
import jetbrains.youtrack.api.misc.GrazieCredentialsProvider
import jetbrains.youtrack.license.CharismaLicenseChecker

import org.springframework.stereotype.Service

import kotlin.math.abs

@Service
class StandaloneGrazieCredentialsProvider : GrazieCredentialsProvider {
  /**
   * Read once at construction, so isEnabled does not see later changes to the hosted setting.
   */
  private val isEnabled = !ConfigurationUtil.isYoutrackHosted()
  override fun getAuthRequestBody(): GrazieAuthRequest {
    if (isFreeStandaloneLicense()) {
      // Picks one of the shared free keys, stable for this instance's uuid
      val id = abs(xdApplicationMetaData.uuid.hashCode()) % FreeCloudLicenses.KEYS.size
      val license = FreeCloudLicenses.KEYS[id]
      // The name follows the chosen index: a uuid hash of -7 with three keys gives abs 7 % 3 = 1
      // and the name youtrack1.
      val licenseName = "youtrack$id"
      return GrazieAuthRequest(licenseName, license)
    } else {
      val licenseName = xdApplicationMetaData.username
      val licenseKey = xdApplicationMetaData.license
      // A missing username or license is sent as an empty string rather than null.
      return GrazieAuthRequest(licenseName ?: "", licenseKey ?: "")
    }
  }

  private fun isFreeStandaloneLicense(): Boolean {
    return !ConfigurationUtil.isYoutrackHosted() && CharismaLicenseChecker.isFreeLicense()
  }

  override fun isEnabled(): Boolean {
    return isEnabled
  }
}
