// Stand-in for the host's feature flag API.
package jetbrains.youtrack.api.features

interface FeatureFlag {
    val displayedName: String
    val description: String
    val isInternal: Boolean
    val canBeSwitchedOff: Boolean
    val isEnabled: Boolean
}
