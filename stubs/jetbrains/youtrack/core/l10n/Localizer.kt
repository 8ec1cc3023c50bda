// Stand-in for the host's localizer: the interface locale from a system property.
package jetbrains.youtrack.core.l10n

import java.util.Locale
import jetbrains.charisma.main.config.ConfigurationParameter

object localizer {
    val locale: Locale get() = Locale.forLanguageTag(ConfigurationParameter.getParameter("host.locale", "en"))
}
