// Stand-in for the host's REST annotations: marks entities of the internal API.
package jetbrains.youtrack.gaprest

annotation class RestInternal
