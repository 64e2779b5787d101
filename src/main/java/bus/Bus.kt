package bus

import java.util.concurrent.CopyOnWriteArrayList

/** Hands each published value to its listeners. */
open class Topic<T> {
    val listeners = CopyOnWriteArrayList<(T) -> Unit>()

    fun publish(value: T) {
        listeners.forEach { it(value) }
    }
}

object EventBus : Topic<Any>() {
    fun post(event: Any) = publish(event)
}
