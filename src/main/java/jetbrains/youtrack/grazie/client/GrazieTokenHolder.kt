package jetbrains.youtrack.grazie.client

import java.util.Locale

import jetbrains.charisma.main.config.ConfigurationParameter
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.spring.runtime.ServiceLocator

import org.springframework.stereotype.Service

@Service
@LocalScoped
class GrazieTokenHolder {
    /**
     * A configured token always takes precedence, so a token set here is returned only when none
     * is configured.
     */
    @Volatile
    var token: String? = null
        get() = providedToken ?: field

    val providedToken: String? = ConfigurationParameter.getParameter("jetbrains.youtrack.grazie.token")

    val isHardcodedToken = providedToken != null
}

/**
 * Bean name is the simple class name with its first letter lowercased, e.g. "grazieTokenHolder";
 * Locale.ROOT keeps that independent of the default locale.
 */
fun getGrazieTokenHolder() = ServiceLocator.getBean(GrazieTokenHolder::class.java.simpleName.take(1).toLowerCase(Locale.ROOT) + GrazieTokenHolder::class.java.simpleName.drop(1)) as GrazieTokenHolder
