package l7

class n_2

/** Parsable bytes: [a] the data, [b] the position. */
class o_2(size: Int) {
    val a = ByteArray(size)
    var b = 0

    /** Sets the position. */
    fun E(position: Int) {
        b = position
    }

    /** Skips [n] bytes. */
    fun F(n: Int) {
        b += n
    }

    /** Reads an unsigned 24-bit big-endian int. */
    fun v(): Int = read(3, 8)

    /** Reads a synchsafe int: four bytes of seven bits. */
    fun s(): Int = read(4, 7)

    private fun read(count: Int, bits: Int): Int {
        var value = 0
        repeat(count) { value = value shl bits or (a[b++].toInt() and (1 shl bits) - 1) }
        return value
    }
}
