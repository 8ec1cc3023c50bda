// Stand-in for the host's scope annotation: beans live once per instance, here a Spring singleton.
package jetbrains.youtrack.core.annotations

annotation class LocalScoped
