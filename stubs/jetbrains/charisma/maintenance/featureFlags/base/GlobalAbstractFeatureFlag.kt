// Stand-in for the host's global feature flags: on when the system property of their key is true.
package jetbrains.charisma.maintenance.featureFlags.base

import jetbrains.charisma.main.config.ConfigurationParameter
import jetbrains.youtrack.api.features.FeatureFlag

abstract class GlobalAbstractFeatureFlag(val key: String) : FeatureFlag {
    override val isEnabled get() = ConfigurationParameter.getParameter(key, "false").toBoolean()
}
