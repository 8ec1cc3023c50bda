/*
 * Exposes the per-project AI feature flag as a top-level property. Each read fetches the flag bean
 * from the Spring context by name.
 */
@file:JvmName("GrazieFeatureFlagsConfigurationKt")

package jetbrains.youtrack.grazie.plugin

import jetbrains.charisma.maintenance.featureFlags.base.GlobalAbstractFeatureFlag
import jetbrains.youtrack.spring.runtime.ServiceLocator

val grazieSensitiveProjectsFlag: GlobalAbstractFeatureFlag get() {
    return ServiceLocator.getBean("grazieSensitiveProjectsFeatureFlag") as GlobalAbstractFeatureFlag
}
