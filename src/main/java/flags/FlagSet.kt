package i1

import java.util.BitSet

/** A flag set. */
class p_2(size: Int) : BitSet(size) {
    fun a(flag: Int) = set(flag)
}
