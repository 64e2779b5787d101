/*
 * Keeps a connection's mutable state, which starts DISCONNECTED with no session id, no permissions
 * and zero reconnect attempts. The enums list six states and two permissions, and the three event
 * classes carry no data.
 */
package connection

import bridge.Callback
import socket.SocketManager

/** The connection to the server; [callback] hears the connect result. */
class Connection(val callback: Callback, val socketManager: SocketManager) {
    var state = ConnectionState.DISCONNECTED
    var sessionId: String? = null
    val permissions = ArrayList<Permission>()
    var reconnectAttempts = 0
}

enum class ConnectionState { CONNECTED, RECONNECTING, RECONNECTED, EXPIRED_RECONNECTED, DISCONNECTED, CONNECT_FAILED }

enum class Permission { READ, WRITE }

class ConnectedEvent

class ReconnectedEvent

class ExpiredReconnectedEvent
