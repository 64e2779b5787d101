package zd

object b_2 {
    /** Joins [arrays] into one. */
    fun d(arrays: Array<ByteArray>): ByteArray = arrays.fold(ByteArray(0)) { joined, bytes -> joined + bytes }
}
