/*
 * Pairs a history channel's event and Result-error topics with data classes nesting messages
 * inside a list inside an event.
 */
package history

import bus.Topic
import result.Result

class HistoryChannel {
    val events = Topic<HistoryEvent>()
    val errors = Topic<Result>()
}

data class HistoryEvent(val code: Int, val list: HistoryList)

data class HistoryList(val messages: List<HistoryMessage>)

data class HistoryMessage(val time: Long, val content: String)
