/*
 * Holds a chat response that Jackson binds; any field missing from the input keeps its empty or
 * null default.
 */
package jetbrains.youtrack.grazie.client

import com.fasterxml.jackson.annotation.JsonProperty

class GrazieChatResponse {
    var type: String = ""

    @set:JsonProperty("event_type")
    lateinit var eventType: String

    var content: String = ""
    var current: String = ""

    var updated: GrazieQuota? = null
    var spent: GrazieAmount? = null
}
