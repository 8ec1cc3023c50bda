/*
 * Provides a Spring configuration that defines the global feature flag for per-project AI
 * configuration. It is marked internal and can be switched off.
 */
package jetbrains.youtrack.grazie.plugin

import jetbrains.charisma.maintenance.featureFlags.base.GlobalAbstractFeatureFlag
import jetbrains.youtrack.api.features.FeatureFlag
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration

@Configuration
class GrazieFeatureFlagsConfiguration {
    /**
     * This bean name must stay identical to the name looked up by grazieSensitiveProjectsFlag, or
     * that lookup and its cast will fail at runtime.
     */
    @Bean("grazieSensitiveProjectsFeatureFlag")
    fun perProjectAIConfiguration() :FeatureFlag = object: GlobalAbstractFeatureFlag(
        "jetbrains.youtrack.feature.grazieSensitiveProjects"
    ) {
        override val displayedName: String get() = "Per project AI configuration"

        override val description: String get() = "Allows to disable AI features for specific projects"

        override val isInternal: Boolean = true

        override val canBeSwitchedOff: Boolean = true

    }
}
