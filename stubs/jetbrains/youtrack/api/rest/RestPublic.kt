// Stand-in for the host's REST annotations: marks entities of the public API.
package jetbrains.youtrack.api.rest

annotation class RestPublic
