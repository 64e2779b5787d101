package i1

import java.util.BitSet
import java.util.UUID

object j_2 {
    /** The nil UUID. */
    val a = UUID(0L, 0L)
}

/** A flag set. */
class p_2(size: Int) : BitSet(size) {
    fun a(flag: Int) = set(flag)
}
