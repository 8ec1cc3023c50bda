package jetbrains.youtrack.grazie.client

import jetbrains.charisma.main.config.ConfigurationParameter
import jetbrains.youtrack.core.annotations.LocalScoped

import org.springframework.stereotype.Service

@Service
@LocalScoped
class GrazieTokenHolder {
    @Volatile
    private var token: String? = null

    val providedToken: String? = ConfigurationParameter.getParameter("jetbrains.youtrack.grazie.token")

    /**
     * A configured token always takes precedence, so a token passed to setToken is returned only
     * when none is configured.
     */
    fun getToken(): String? {
        return providedToken ?: token
    }

    val isHardcodedToken = providedToken != null

    fun setToken(token: String?) {
        this.token = token
    }
}
