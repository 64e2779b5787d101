package flow

import kotlinx.coroutines.flow.FlowCollector

/** A flow's block: emits into [collector]. */
interface FlowBlock {
    suspend fun run(collector: FlowCollector<Any?>)
}

/** Passes each value on to [collector] unchanged. */
class PassThroughCollector(private val collector: FlowCollector<Any?>, val kind: Int) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) = collector.emit(value)
}
