/*
 * Name entry of a parameter, holding its fqdn and passing the type to the base class.
 */
package jetbrains.youtrack.grazie.client

class GrazieTaskParameterName(val fqdn: String, type: String): GrazieTaskParameter(type)
