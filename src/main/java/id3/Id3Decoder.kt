package id3

/** An ID3v2.3/2.4 decoder keeping the frames that [filter] takes, all when it is null. */
class Id3Decoder(private val filter: FrameFilter?) {
    /** The frames of the tag in the first [size] bytes of [data]; null when they hold no such tag. */
    fun decode(data: ByteArray, size: Int): Metadata? {
        if (size < 10 || String(data, 0, 3, Charsets.ISO_8859_1) != "ID3") return null
        val major = data[3].toInt()
        if (major != 3 && major != 4) return null
        val end = minOf(size, 10 + int(data, 6, 7))
        val frames = ArrayList<Pair<String, ByteArray>>()
        var position = 10
        // Each frame: a 4-char id, its size (synchsafe in 2.4), 2 flag bytes. A zero byte starts padding.
        while (position + 10 <= end && data[position] != 0.toByte()) {
            val id = String(data, position, 4, Charsets.ISO_8859_1)
            val frameSize = int(data, position + 4, if (major == 4) 7 else 8)
            position += 10
            if (frameSize < 0 || frameSize > end - position) break
            if (filter == null || filter.keep(id)) frames.add(id to data.copyOfRange(position, position + frameSize))
            position += frameSize
        }
        return Metadata(frames)
    }

    /** A big-endian int of four bytes, [bits] bits each. */
    private fun int(data: ByteArray, offset: Int, bits: Int): Int {
        var value = 0
        for (i in 0 until 4) value = value shl bits or (data[offset + i].toInt() and (1 shl bits) - 1)
        return value
    }
}
