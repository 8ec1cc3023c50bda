/*
 * Message type labels; a system property can override each one, and each is read once when
 * initialized.
 */
package jetbrains.youtrack.grazie.client

val USER_MESSAGE = System.getProperty("jetbrains.youtrack.grazie.message.user_type", "user_message")
val SYSTEM_MESSAGE = System.getProperty("jetbrains.youtrack.grazie.message.system_type", "system_message")
