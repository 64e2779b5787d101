package socket

import connection.ConnectionState

/** The connection to the server; no network layer is in this code, so it keeps only that it is closed. */
class SocketClient {
    var closed = false

    fun close(code: Int) {
        closed = true
    }
}

class CloseTask(val client: SocketClient, val code: Int) : Runnable {
    override fun run() = client.close(code)
}

class Socket(val client: SocketClient)

class SocketManager(var state: ConnectionState, val socket: Socket)
