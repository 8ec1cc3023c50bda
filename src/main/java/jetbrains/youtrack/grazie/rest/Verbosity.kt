/*
 * An enum type declared with no constants.
 */
package jetbrains.youtrack.grazie.rest

enum class Verbosity
