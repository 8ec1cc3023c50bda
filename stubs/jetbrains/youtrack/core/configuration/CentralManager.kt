// Stand-in for the host's central manager: version, build and dumb mode from system properties.
package jetbrains.youtrack.core.configuration

import jetbrains.charisma.main.config.ConfigurationParameter

object centralManager {
    val applicationVersion get() = ConfigurationParameter.getParameter("host.version", "2024.3")
    val applicationBuild get() = ConfigurationParameter.getParameter("host.build", "1")
    val isAppDumbMode get() = ConfigurationParameter.getParameter("host.dumbMode", "false").toBoolean()
}
