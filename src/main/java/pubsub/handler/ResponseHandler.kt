/*
 * Routes a server response to handling chosen by the integer kind given at construction, and casts
 * the untyped target to the object that kind expects. onSuccess turns the message content, often a
 * JsonObject, into one of several outputs: a publish result for the JS bridge, a history list, a
 * presence event, a presence member list or an update to connection state. onFailure turns the
 * error into a Result for the same targets. Any kind other than the named constants is handled as
 * the connect response. A target that does not match its kind throws ClassCastException at the
 * cast.
 */
package pubsub.handler

import android.content.Context
import bridge.Callback
import bridge.callJs
import bridge.resultJson
import bus.EventBus
import callback.ResponseCallback
import connection.ConnectedEvent
import connection.Connection
import connection.ConnectionState
import connection.ExpiredReconnectedEvent
import connection.Permission
import connection.ReconnectedEvent
import dispatch.MainDispatcher
import events.ConnectFailedEvent
import history.HistoryChannel
import history.HistoryEvent
import history.HistoryList
import history.HistoryMessage
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import message.Message
import presence.PresenceChannel
import presence.PresenceContent
import presence.PresenceEvent
import presence.PresenceMember
import presence.RawPresenceMember
import presence.Subscription
import request.PendingRequest
import result.Result
import socket.CloseTask
import sdk.SdkContext
import task.TaskRunner

/**
 * A [ResponseCallback] that routes the response to the proper per-request handling for a given
 * message type.
 */
class ResponseHandler(
    val kind: Int,
    /** The object the response is routed to; its type depends on [kind]. */
    val target: Any,
) : ResponseCallback() {

    /**
     * Each branch reads only the fields its kind needs. The nested "code" values are parsed with
     * toInt, so non-numeric text throws NumberFormatException instead of falling back to 0.
     */
    override fun onSuccess(response: Message) {
        when (kind) {
            K_PUBLISH -> {
                MainDispatcher.post { "publish succeeded: $response" }
                // A JsonObject yields its nested "content" text, so {"content":"ok"} gives "ok"
                // and an object without that key gives "". Any other content is passed on
                // unchanged.
                val content = if (response.content is JsonObject) {
                    response.content["content"]?.jsonPrimitive?.content ?: ""
                } else {
                    response.content
                }
                val result = Result(response.code, content)
                // The result is serialized with resultJson for the bridge that belongs to the
                // target Callback, then sent to JS as publish.onSuccess.
                val bridge = (target as Callback).bridge
                callJs(bridge, "publish.onSuccess", resultJson(bridge, result))
            }
            K_HISTORY -> {
                val obj = (response.content as JsonObject)
                val code = obj["code"]?.jsonPrimitive?.content?.toInt() ?: 0
                val contentObj = obj["content"]?.jsonObject ?: JsonObject(emptyMap())
                val messages = contentObj["messages"]?.jsonArray ?: JsonArray(emptyList())
                // Every array element must be a JSON object. A missing time becomes 0 and missing
                // content becomes "".
                val list = messages.map { el ->
                    val m = el.jsonObject
                    HistoryMessage(
                        m["time"]?.jsonPrimitive?.content?.toLong() ?: 0L,
                        m["content"]?.jsonPrimitive?.content ?: "",
                    )
                }
                val historyList = HistoryList(list)
                MainDispatcher.post { "history received: $historyList" }
                // The parsed list goes out on the channel's events bus together with the inner
                // code, not the outer response code.
                val bus = (target as HistoryChannel).events
                bus.publish(HistoryEvent(code, historyList))
            }
            K_PRESENCE_SUBSCRIBE -> {
                val subscription = target as Subscription
                MainDispatcher.post { "presence subscription succeeded: $subscription, $response" }
            }
            K_PRESENCE -> {
                MainDispatcher.post { "presence event: $response" }
                val bus = (target as PresenceChannel).events
                // This kind expects the content to be a PresenceContent already, not raw JSON.
                val content = response.content as PresenceContent
                bus.publish(PresenceEvent(response.code, content))
            }
            K_PRESENCE_MEMBERS -> {
                val obj = (response.content as JsonObject)
                MainDispatcher.post { "presence members received: $obj" }
                val code = obj["code"]?.jsonPrimitive?.content?.toInt() ?: 0
                val contentObj = obj["content"]?.jsonObject
                // If the nested content object is missing, the result is amount 0, no members and
                // channel "".
                val amount = contentObj?.get("amount")?.jsonPrimitive?.content?.toInt() ?: 0
                val members = contentObj?.get("members")?.jsonArray ?: JsonArray(emptyList())
                val channel = contentObj?.get("channel")?.jsonPrimitive?.content ?: ""
                // On Android the member data is handed on as a map, elsewhere as its JSON text.
                val list = ArrayList<Any>()
                for (element in members) {
                    val member = element.jsonObject
                    // A member without data gets an empty object, so the map or JSON text passed
                    // on is empty rather than null.
                    val data = member["data"]?.jsonObject ?: JsonObject(emptyMap())
                    val id = member["id"]?.jsonPrimitive?.content ?: ""
                    val runtimeEnvironment = System.getProperty("java.runtime.name")
                    val platform = if (runtimeEnvironment.contains("Android Runtime")) "android" else "java"
                    val presenceMember: Any = if ("android" == platform) {
                        PresenceMember(id, data.toMap())
                    } else {
                        RawPresenceMember(id, data.toString())
                    }
                    list.add(presenceMember)
                }
                MainDispatcher.post { "presence members: $list" }
                // The parsed members are re-wrapped in a new Message that carries the inner code
                // and is handed to the target's own onSuccess.
                val presenceContent = PresenceContent(list, amount, channel)
                (target as ResponseCallback).onSuccess(Message(code, 0, presenceContent))
            }
            // Request responses are only logged, and nothing is returned to the target.
            K_REQUEST -> {
                val request = target as PendingRequest
                MainDispatcher.post { "request succeeded: $request" }
            }
            else -> {
                MainDispatcher.post { "connect succeeded: $response" }
                val connection = target as Connection
                val content = (response.content as JsonObject)
                val sidEl = content["sid"]
                // An absent sid or a JSON null sid both give a null session id. Otherwise the
                // sid's primitive text is used.
                val sid = if (sidEl == null || sidEl is JsonNull) null else sidEl.jsonPrimitive.content
                // Session ids are compared only while reconnecting. A different sid, including
                // null against non-null, gives EXPIRED_RECONNECTED. An equal sid gives
                // RECONNECTED. From any other state the connection simply becomes CONNECTED.
                if (connection.state == ConnectionState.RECONNECTING) {
                    if (connection.sessionId != sid) {
                        connection.state = ConnectionState.EXPIRED_RECONNECTED
                        EventBus.post(ExpiredReconnectedEvent())
                    } else {
                        connection.state = ConnectionState.RECONNECTED
                        EventBus.post(ReconnectedEvent())
                    }
                } else {
                    connection.state = ConnectionState.CONNECTED
                }
                // The sessionId is stored only after the comparison above. Storing it first would
                // make the two ids always match.
                connection.sessionId = sid
                // A missing flag counts as false. A value that is not boolean text throws.
                val enablePublish = content["enablePublish"]?.jsonPrimitive?.boolean ?: false
                val enableSubscribe = content["enableSubscribe"]?.jsonPrimitive?.boolean ?: false
                val permissions = connection.permissions
                // Permissions are only ever added here. A false flag leaves an earlier WRITE or
                // READ in place, and the contains check keeps the list from holding duplicates.
                if (enablePublish && !permissions.contains(Permission.WRITE)) {
                    permissions.add(Permission.WRITE)
                }
                if (enableSubscribe && !permissions.contains(Permission.READ)) {
                    permissions.add(Permission.READ)
                }
                // If "sm" is present it must be a JSON object. It is logged either way.
                val sm = content["sm"]?.jsonObject
                MainDispatcher.post { "sm: $sm" }
                if (sm != null) {
                    val runtimeEnvironment = System.getProperty("java.runtime.name")
                    val platform = if (runtimeEnvironment.contains("Android Runtime")) "android" else "java"
                    // The object is stored as JSON text in private shared preferences, and only on
                    // Android. apply writes asynchronously.
                    if (platform == "android") {
                        val preferences =
                            SdkContext.context.getSharedPreferences("GoEasy_Data", Context.MODE_PRIVATE)
                        val editor = preferences.edit()
                        editor.putString("sm", sm.toString())
                        editor.apply()
                    }
                }
                // The counter resets on every successful connect, whether the first one or a
                // reconnect.
                connection.reconnectAttempts = 0
                val bridge = connection.callback.bridge
                // JS always receives a fixed 200 "OK" result, whatever the response code was.
                // ConnectedEvent is posted after the JS call.
                callJs(bridge, "connect.onSuccess", resultJson(bridge, Result(200, "OK")))
                EventBus.post(ConnectedEvent())
            }
        }
    }

    /**
     * Failures are reported back to the same targets that onSuccess uses, except that request
     * failures are only logged.
     */
    override fun onFailure(response: Message) {
        when (kind) {
            K_PUBLISH -> {
                MainDispatcher.post { "publish failed: $response" }
                val content = if (response.content is JsonObject) {
                    response.content["content"]?.jsonPrimitive?.content ?: ""
                } else {
                    response.content
                }
                // A publish failure goes back through the Callback's respond, unlike success,
                // which calls the JS publish.onSuccess directly.
                val result = Result(response.code, content)
                (target as Callback).respond(result)
            }
            K_HISTORY -> {
                // The extracted text and the response code are published on the channel's errors
                // bus.
                val content = if (response.content is JsonObject) {
                    response.content["content"]?.jsonPrimitive?.content ?: ""
                } else {
                    response.content
                }
                (target as HistoryChannel).errors.publish(Result(response.code, content))
            }
            K_PRESENCE_SUBSCRIBE -> {
                MainDispatcher.post { "presence subscription failed: $response" }
            }
            K_PRESENCE -> {
                MainDispatcher.post { "presence failed" }
                val content = if (response.content is JsonObject) {
                    response.content["content"]?.jsonPrimitive?.content ?: ""
                } else {
                    response.content
                }
                (target as PresenceChannel).errors.publish(Result(response.code, content))
            }
            // The response is forwarded unchanged, so the target sees the outer code and content.
            K_PRESENCE_MEMBERS -> {
                MainDispatcher.post { "presence members failed: $response" }
                (target as ResponseCallback).onFailure(response)
            }
            K_REQUEST -> {
                MainDispatcher.post { "request failed" }
            }
            else -> {
                MainDispatcher.post { "connect failed: $response" }
                val connection = target as Connection
                // The socket manager is marked DISCONNECTED, and a CloseTask is run for its client
                // before the connection itself is set to CONNECT_FAILED.
                val socketManager = connection.socketManager
                socketManager.state = ConnectionState.DISCONNECTED
                TaskRunner.run(CloseTask(socketManager.socket.client, 1))
                connection.state = ConnectionState.CONNECT_FAILED
                val callback = connection.callback
                // The safe cast keeps non-object content off this path. For example,
                // {"resultCode":"abc"} gives 408, and a missing content gives "Host unreachable or
                // timeout".
                val contentObj = (response.content as? JsonObject)
                if (contentObj != null) {
                    val resultCode = contentObj["resultCode"]?.jsonPrimitive?.content?.toIntOrNull() ?: 408
                    val resultContent = contentObj["content"]?.jsonPrimitive?.contentOrNull ?: ("Host unreachable" + " or timeout")
                    callback.respond(Result(resultCode, resultContent))
                    EventBus.post(ConnectFailedEvent())
                } else {
                    // Here the content is not a JsonObject, so it is passed on as it is, together
                    // with the response code.
                    val content = if (response.content is JsonObject) {
                        response.content["content"]?.jsonPrimitive?.content ?: ""
                    } else {
                        response.content
                    }
                    callback.respond(Result(response.code, content))
                    EventBus.post(ConnectFailedEvent())
                }
            }
        }
    }

    private companion object {
        // Discriminator for which per-type response behavior this callback routes to; any other
        // value handles the connect response.
        private const val K_PUBLISH = 0
        private const val K_HISTORY = 1
        private const val K_PRESENCE_SUBSCRIBE = 2
        private const val K_PRESENCE = 3
        private const val K_PRESENCE_MEMBERS = 4
        /**
         * Callers pass these raw numbers as kind. A value such as 6 or -1 selects the connect
         * handling in both methods.
         */
        private const val K_REQUEST = 5
    }
}
