package pa

import oc.d_2

/** Passes each value on to [collector] unchanged. */
class a0_2(private val collector: d_2, val kind: Int) : d_2 {
    override suspend fun emit(value: Any?) = collector.emit(value)
}
