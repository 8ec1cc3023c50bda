/*
 * Fetches a JSON config from the URL named by a configuration parameter and stores the chosen AI
 * service URL in the settings. When the parameter is missing, nothing is chosen or the request
 * fails, the stored URL is kept.
 */
package jetbrains.youtrack.grazie.client

import javax.ws.rs.client.ClientBuilder
import jetbrains.charisma.main.config.ConfigurationParameter
import jetbrains.youtrack.grazie.persistance.XdGrazieSettings
import jetbrains.youtrack.rest.JacksonObjectMapperProvider
import mu.KLogging
import org.glassfish.jersey.jackson.JacksonFeature
import org.springframework.stereotype.Service

@Service
class AiConfigLoader {
    companion object : KLogging() {
        const val CONFIG_URL_PARAMETER = "jetbrains.youtrack.grazie.config.url"
    }

    /**
     * Stores the highest-priority URL that is not deprecated; on any failure the stored URL stays.
     */
    fun refreshUrl() {
        val configUrl = ConfigurationParameter.getParameter(CONFIG_URL_PARAMETER)
        if (configUrl == null) {
            logger.info("No AI service config URL is set, keeping ${XdGrazieSettings.get().url}")
            return
        }
        val client = ClientBuilder.newBuilder().register(JacksonObjectMapperProvider::class.java).register(JacksonFeature::class.java).build()
        try {
            val config = client.target(configUrl).request().get(JetbrainsAiConfig::class.java)
            // maxByOrNull keeps the first of equal maxima. Example: (a, priority 1), (b, priority
            // 5, deprecated), (c, priority 3) yields c. An empty or all-deprecated list yields
            // null.
            val url = config.urls.filter { !it.deprecated }.maxByOrNull { it.priority }?.url
            if (url == null) {
                logger.warn("No AI service URL in the config from $configUrl")
            } else {
                XdGrazieSettings.get().url = url
            }
        } catch (e: Exception) {
            logger.warn("Failed to load AI service config from $configUrl", e)
        } finally {
            // Closing in finally releases the client on success, warning and exception alike.
            client.close()
        }
    }
}
