/*
 * Refuses any emit with IllegalStateException once release has been called, or when the emitting
 * coroutine context is not equal to the given one. Otherwise the value goes straight to the
 * wrapped collector. Release is one-way: nothing resets the flag.
 */
package flow

import kotlinx.coroutines.flow.FlowCollector
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext

/** Passes values to [collector] until [release]d, only when emitted in [context]. */
class SafeCollector(private val collector: FlowCollector<Any?>, private val context: CoroutineContext) : FlowCollector<Any?> {
    private var released = false

    override suspend fun emit(value: Any?) {
        check(!released) { "emit after the flow's block ended" }
        check(coroutineContext == context) { "emit from another context than the flow's collector" }
        collector.emit(value)
    }

    fun release() {
        released = true
    }
}
