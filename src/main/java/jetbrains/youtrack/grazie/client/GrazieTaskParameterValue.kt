/*
 * Value entry of a parameter, placed right after its name entry in the list.
 */
package jetbrains.youtrack.grazie.client

class GrazieTaskParameterValue(val value: String, type: String): GrazieTaskParameter(type)
