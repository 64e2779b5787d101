/*
 * Tests ResponseHandler, which takes an integer kind and a target and passes a Message's success
 * or failure to that target, under Robolectric. Shared fields record what comes out. The Bridge
 * appends each generated JavaScript string to scripts, an EventBus listener collects posted
 * events, and a Connection wraps a SocketManager over a recording SocketClient. setUp must run
 * first so events are captured and any SharedPreferences opened through SdkContext.context are
 * remembered. onRuntime swaps the java.runtime.name property so one test can drive both the
 * Android and the non-Android branches.
 */
package pubsub.handler

import android.content.Context
import android.content.ContextWrapper
import android.content.SharedPreferences
import bridge.Bridge
import bridge.Callback
import bus.EventBus
import callback.ResponseCallback
import connection.ConnectedEvent
import connection.Connection
import connection.ConnectionState
import connection.ExpiredReconnectedEvent
import connection.Permission
import connection.ReconnectedEvent
import events.ConnectFailedEvent
import history.HistoryChannel
import history.HistoryEvent
import history.HistoryList
import history.HistoryMessage
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import message.Message
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import presence.PresenceChannel
import presence.PresenceContent
import presence.PresenceEvent
import presence.PresenceMember
import presence.RawPresenceMember
import presence.Subscription
import request.PendingRequest
import result.Result
import sdk.SdkContext
import socket.Socket
import socket.SocketClient
import socket.SocketManager
import task.TaskRunner
import java.io.ByteArrayOutputStream
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.logging.Logger
import java.util.logging.SimpleFormatter
import java.util.logging.StreamHandler

@RunWith(RobolectricTestRunner::class)
class ResponseHandlerTest {
    private val scripts = ArrayList<String>()
    /**
     * The second argument names the JavaScript function that failure scripts call, as the expected
     * strings onResult({...}) in the tests show.
     */
    private val callback = Callback(Bridge { scripts.add(it) }, "onResult")
    private val posted = ArrayList<Any>()
    private val postedListener: (Any) -> Unit = { posted.add(it) }
    private val client = SocketClient()
    /**
     * The socket manager starts CONNECTED, so the connect-failure test can show that failures
     * drive it to DISCONNECTED.
     */
    private val socketManager = SocketManager(ConnectionState.CONNECTED, Socket(client))
    private val connection = Connection(callback, socketManager)
    /**
     * Stays null until the code under test opens preferences through SdkContext.context, which
     * lets the connect test show that nothing is saved off Android.
     */
    private var preferences: SharedPreferences? = null

    @Before
    fun setUp() {
        // EventBus.listeners is reached through EventBus itself rather than per instance, so
        // tearDown must remove this listener or later tests would keep filling an old list.
        EventBus.listeners.add(postedListener)
        SdkContext.context = object : ContextWrapper(RuntimeEnvironment.getApplication()) {
            override fun getSharedPreferences(name: String, mode: Int) = super.getSharedPreferences(name, mode).also { preferences = it }
        }
    }

    @After
    fun tearDown() {
        EventBus.listeners.remove(postedListener)
    }

    private fun json(text: String) = Json.parseToJsonElement(text)

    /**
     * The previous value is restored in finally, so a failing block still leaves the property as
     * it was for later tests.
     */
    private fun onRuntime(name: String, block: () -> Unit) {
        val saved = System.getProperty("java.runtime.name")
        System.setProperty("java.runtime.name", name)
        try {
            block()
        } finally {
            System.setProperty("java.runtime.name", saved)
        }
    }

    @Test
    fun publishSuccessCallsJavaScriptAndFailureResponds() {
        // Kind 0: success calls publish.onSuccess with the code merged into the content object,
        // while failure calls the callback's own function with the content array kept whole.
        val handler = ResponseHandler(0, callback)
        handler.onSuccess(Message(200, 0, json("""{"content":"sent"}""")))
        handler.onFailure(Message(500, 0, json("""["refused"]""")))
        assertEquals(listOf("""publish.onSuccess({"code":200,"content":"sent"})""", """onResult({"code":500,"content":["refused"]})"""), scripts)
    }

    @Test
    fun historyGoesToTheChannelsEventsAndErrors() {
        val channel = HistoryChannel()
        val heard = ArrayList<Any>()
        channel.events.listeners.add { heard.add(it) }
        channel.errors.listeners.add { heard.add(it) }
        val handler = ResponseHandler(1, channel)
        // Kind 1: the messages array inside content becomes a HistoryList on the events bus, and
        // the failure becomes Result(401, "denied") on the errors bus.
        handler.onSuccess(Message(200, 0, json("""{"code":200,"content":{"messages":[{"time":5,"content":"hi"}]}}""")))
        handler.onFailure(Message(401, 0, json("""{"content":"denied"}""")))
        assertEquals(listOf(HistoryEvent(200, HistoryList(listOf(HistoryMessage(5, "hi")))), Result(401, "denied")), heard)
    }

    @Test
    fun presenceSubscribeAndRequestAreOnlyLogged() {
        val log = ByteArrayOutputStream()
        val logHandler = StreamHandler(log, SimpleFormatter())
        // The root logger receives records from any logger that propagates upward, so the handler
        // catches the messages whatever logger ResponseHandler uses.
        Logger.getLogger("").addHandler(logHandler)
        try {
            ResponseHandler(2, Subscription()).onSuccess(Message(200, 0, null))
            ResponseHandler(2, Subscription()).onFailure(Message(500, 0, null))
            ResponseHandler(5, PendingRequest()).onSuccess(Message(200, 0, null))
            ResponseHandler(5, PendingRequest()).onFailure(Message(500, 0, null))
        } finally {
            // StreamHandler buffers its output, so it must be flushed before log is read.
            logHandler.flush()
            Logger.getLogger("").removeHandler(logHandler)
        }
        for (line in listOf("presence subscription succeeded", "presence subscription failed", "request succeeded", "request failed")) {
            assertTrue(line in log.toString())
        }
        // Kinds 2 and 5 only log: no script is generated and no event is posted.
        assertTrue(scripts.isEmpty() && posted.isEmpty())
    }

    @Test
    fun presenceEventsGoToTheChannelsEventsAndErrors() {
        val channel = PresenceChannel()
        val heard = ArrayList<Any>()
        channel.events.listeners.add { heard.add(it) }
        channel.errors.listeners.add { heard.add(it) }
        val content = PresenceContent(emptyList(), 0, "room")
        val handler = ResponseHandler(3, channel)
        // Kind 3 wraps a PresenceContent payload unchanged in a PresenceEvent, and the failure
        // string becomes a Result.
        handler.onSuccess(Message(200, 0, content))
        handler.onFailure(Message(500, 0, "lost"))
        assertEquals(listOf(PresenceEvent(200, content), Result(500, "lost")), heard)
    }

    @Test
    fun presenceMembersReachTheDelegateAsMapsOnAndroidAndAsTextElsewhere() {
        val heard = ArrayList<Message>()
        val delegate = object : ResponseCallback() {
            override fun onSuccess(response: Message) {
                heard.add(response)
            }

            override fun onFailure(response: Message) {
                heard.add(response)
            }
        }
        val handler = ResponseHandler(4, delegate)
        val reply = Message(200, 0, json("""{"code":200,"content":{"amount":1,"channel":"room","members":[{"id":"u1","data":{"n":1}}]}}"""))
        val failure = Message(500, 0, "lost")
        // On Android each member's data object reaches the delegate as a map of JSON elements, so
        // {"n":1} becomes n to JsonPrimitive(1).
        onRuntime("Android Runtime") { handler.onSuccess(reply) }
        // On other runtimes the same data is kept as its JSON text in a RawPresenceMember.
        onRuntime("OpenJDK Runtime Environment") { handler.onSuccess(reply) }
        // An empty object gives code 0 and an empty PresenceContent with amount 0 and channel "",
        // so missing fields fall back to defaults rather than failing.
        handler.onSuccess(Message(200, 0, json("{}")))
        // Failures reach the delegate as the same Message object, untranslated.
        handler.onFailure(failure)
        val expected = listOf(
            Message(200, 0, PresenceContent(listOf(PresenceMember("u1", mapOf("n" to JsonPrimitive(1)))), 1, "room")),
            Message(200, 0, PresenceContent(listOf(RawPresenceMember("u1", """{"n":1}""")), 1, "room")),
            Message(0, 0, PresenceContent(emptyList(), 0, "")),
            failure,
        )
        assertEquals(expected, heard)
    }

    @Test
    fun connectSucceedsKeepsTheSessionAddsPermissionsAndSavesSmOnAndroidOnly() {
        // READ is already present, so after two successes the list holds READ once and WRITE once,
        // which shows the flags add no duplicates.
        connection.permissions.add(Permission.READ)
        // A nonzero count shows that a successful connect resets reconnectAttempts to 0.
        connection.reconnectAttempts = 3
        val reply = Message(200, 0, json("""{"sid":"s1","enablePublish":true,"enableSubscribe":true,"sm":{"k":"v"}}"""))
        val handler = ResponseHandler(9, connection)
        // Off Android the sm object is not stored, so no preferences are opened at all.
        onRuntime("OpenJDK Runtime Environment") { handler.onSuccess(reply) }
        assertNull(preferences)
        onRuntime("Android Runtime") { handler.onSuccess(reply) }
        assertEquals("""{"k":"v"}""", preferences!!.getString("sm", null))
        assertEquals(ConnectionState.CONNECTED, connection.state)
        assertEquals("s1", connection.sessionId)
        assertEquals(listOf(Permission.READ, Permission.WRITE), connection.permissions)
        assertEquals(0, connection.reconnectAttempts)
        // Each success reports "OK" to connect.onSuccess and posts a ConnectedEvent, whatever the
        // runtime.
        assertEquals(List(2) { """connect.onSuccess({"code":200,"content":"OK"})""" }, scripts)
        assertEquals(List(2) { ConnectedEvent::class }, posted.map { it::class })
    }

    @Test
    fun reconnectWithTheSameSessionIsReconnectedAndWithAnotherIsExpired() {
        val handler = ResponseHandler(9, connection)
        // A reply whose sid matches the held session while RECONNECTING gives RECONNECTED, and
        // posts a ReconnectedEvent before the ConnectedEvent.
        connection.sessionId = "s1"
        connection.state = ConnectionState.RECONNECTING
        handler.onSuccess(Message(200, 0, json("""{"sid":"s1"}""")))
        assertEquals(ConnectionState.RECONNECTED, connection.state)
        connection.state = ConnectionState.RECONNECTING
        // A sid of null differs from "s1", so the state becomes EXPIRED_RECONNECTED and sessionId
        // takes the reply's null.
        handler.onSuccess(Message(200, 0, json("""{"sid":null}""")))
        assertEquals(ConnectionState.EXPIRED_RECONNECTED, connection.state)
        assertNull(connection.sessionId)
        assertEquals(
            listOf(ReconnectedEvent::class, ConnectedEvent::class, ExpiredReconnectedEvent::class, ConnectedEvent::class),
            posted.map { it::class },
        )
    }

    @Test
    fun connectFailureClosesTheSocketAndRespondsWithOrWithoutAJsonObject() {
        val handler = ResponseHandler(9, connection)
        // Code 0 with an empty object is reported as 408 "Host unreachable or timeout".
        handler.onFailure(Message(0, 0, json("{}")))
        // A resultCode inside the JSON object replaces the message's 503.
        handler.onFailure(Message(503, 0, json("""{"resultCode":401,"content":"bad key"}""")))
        // Content that is not a JSON object keeps the message code and is sent as it is.
        handler.onFailure(Message(503, 0, "down"))
        assertEquals(ConnectionState.DISCONNECTED, socketManager.state)
        assertEquals(ConnectionState.CONNECT_FAILED, connection.state)
        val expected = listOf(
            """onResult({"code":408,"content":"Host unreachable or timeout"})""",
            """onResult({"code":401,"content":"bad key"})""",
            """onResult({"code":503,"content":"down"})""",
        )
        assertEquals(expected, scripts)
        assertEquals(List(3) { ConnectFailedEvent::class }, posted.map { it::class })
        // The socket close is queued on TaskRunner, so the test waits for a task queued after the
        // failures before it checks client.closed.
        val queued = CountDownLatch(1)
        TaskRunner.run { queued.countDown() }
        assertTrue(queued.await(5, TimeUnit.SECONDS) && client.closed)
    }
}
