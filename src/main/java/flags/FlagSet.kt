/*
 * A BitSet whose add(flag) sets that bit; nothing here clears bits.
 */
package flags

import java.util.BitSet

class FlagSet(size: Int) : BitSet(size) {
    fun add(flag: Int) = set(flag)
}
