/*
 * Declares a writer of Serializable values, and concat, which folds byte arrays into one in order.
 */
package keys

import java.io.Serializable

interface KeyWriter {
    fun write(value: Serializable)
}

object Bytes {
    /** Joins [arrays] into one. */
    fun concat(arrays: Array<ByteArray>): ByteArray = arrays.fold(ByteArray(0)) { joined, bytes -> joined + bytes }
}
