/*
 * Base for parameter entries; only the type is shared, and it defaults to text.
 */
package jetbrains.youtrack.grazie.client

open class GrazieTaskParameter(open val type: String = "text")
