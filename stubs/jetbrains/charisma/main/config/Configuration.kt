// Stand-in for the host's configuration: parameters and hosted mode from system properties.
package jetbrains.charisma.main.config

object ConfigurationParameter {
    fun getParameter(name: String, default: String): String = System.getProperty(name, default)

    fun getParameter(name: String): String? = System.getProperty(name)
}

object ConfigurationUtil {
    fun isYoutrackHosted() = ConfigurationParameter.getParameter("host.hosted", "false").toBoolean()
}
