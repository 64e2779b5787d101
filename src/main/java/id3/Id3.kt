package id3

/** An ID3 frame filter. */
fun interface FrameFilter {
    /** True to keep the frame of [id]. */
    fun keep(id: String): Boolean
}

/** The frames kept, in order, each its id and bytes. */
class Metadata(val frames: List<Pair<String, ByteArray>>)

/** Parsable bytes: [data], and the position read from. */
class ParsableByteArray(size: Int) {
    val data = ByteArray(size)
    private var position = 0

    fun setPosition(position: Int) {
        this.position = position
    }

    fun skipBytes(n: Int) {
        position += n
    }

    /** Reads an unsigned 24-bit big-endian int. */
    fun readUnsignedInt24(): Int = read(3, 8)

    /** Reads a synchsafe int: four bytes of seven bits. */
    fun readSynchSafeInt(): Int = read(4, 7)

    private fun read(count: Int, bits: Int): Int {
        var value = 0
        repeat(count) { value = value shl bits or (data[position++].toInt() and (1 shl bits) - 1) }
        return value
    }
}
