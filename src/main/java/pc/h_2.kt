package pc

import oc.d_2
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext

/** Passes values to [collector] until released by [o], only when emitted in [context]. */
class h_2(private val collector: d_2, private val context: CoroutineContext) : d_2 {
    private var released = false

    override suspend fun emit(value: Any?) {
        check(!released) { "emit after the flow's block ended" }
        check(coroutineContext == context) { "emit from another context than the flow's collector" }
        collector.emit(value)
    }

    fun o() {
        released = true
    }
}
