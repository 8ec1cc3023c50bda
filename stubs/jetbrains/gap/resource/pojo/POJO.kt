// Stand-in for the host's REST layer (jetbrains.gap): the raw fields of an entity read from JSON.
package jetbrains.gap.resource.pojo

interface POJO {
    val map: MutableMap<String, Any?>
}
