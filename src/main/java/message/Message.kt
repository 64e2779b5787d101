package message

/** A server response: [content] is its JSON, or a PresenceContent. */
data class Message(val code: Int, val type: Int, val content: Any?)
