package bridge

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import result.Result

/** The JavaScript side of the SDK, handed in by the app. */
fun interface Bridge {
    fun evaluate(script: String)
}

/** Runs `function(json)` on the JavaScript side. */
fun callJs(bridge: Bridge, function: String, json: String) {
    bridge.evaluate("$function($json)")
}

/** The result as {"code":…,"content":…}; JSON content stays JSON. */
fun resultJson(bridge: Bridge, result: Result): String {
    val content = result.content as? JsonElement ?: JsonPrimitive(result.content?.toString())
    return JsonObject(mapOf("code" to JsonPrimitive(result.code), "content" to content)).toString()
}

/** A JavaScript callback: [function] is called with each result. */
class Callback(val bridge: Bridge, val function: String) {
    fun respond(result: Result) {
        callJs(bridge, function, resultJson(bridge, result))
    }
}
