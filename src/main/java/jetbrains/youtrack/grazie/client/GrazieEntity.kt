/*
 * Marker type with no members, implemented by the chat wrapper and the task invocation.
 */
package jetbrains.youtrack.grazie.client

interface GrazieEntity
