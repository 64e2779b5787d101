/*
 * Groups a presence channel's event and error topics with its data classes. Content members are
 * untyped, a parsed member's data is JSON, and a raw member's data is a string.
 */
package presence

import bus.Topic
import kotlinx.serialization.json.JsonElement
import result.Result

class PresenceChannel {
    val events = Topic<PresenceEvent>()
    val errors = Topic<Result>()
}

data class PresenceEvent(val code: Int, val content: PresenceContent)

data class PresenceContent(val members: List<Any>, val amount: Int, val channel: String)

data class PresenceMember(val id: String, val data: Map<String, JsonElement>)

data class RawPresenceMember(val id: String, val data: String)

class Subscription
