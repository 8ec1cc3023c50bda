package jetbrains.youtrack.grazie.client

import jetbrains.charisma.main.config.ConfigurationParameter

object FreeCloudLicenses {
    /**
     * The shared keys of free instances, comma-separated in a configuration parameter; empty when
     * it is not set.
     */
    val KEYS: List<String>
        get() = ConfigurationParameter.getParameter("jetbrains.youtrack.grazie.free_licenses", "").split(",").filter { it.isNotBlank() }
}
