package i6

/** Metadata: the frames kept, in order, each its id and bytes. */
class c_2(val frames: List<Pair<String, ByteArray>>)
