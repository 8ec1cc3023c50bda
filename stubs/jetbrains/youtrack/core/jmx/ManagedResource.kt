// Stand-in for the host's JMX naming annotations: the type and name keys of an exported bean.
package jetbrains.youtrack.core.jmx

annotation class ManagedResourceType(val value: String)

annotation class ManagedResourceName(val value: String)
