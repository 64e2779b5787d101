package b3

/** An ID3 frame filter. */
fun interface g_2 {
    /** True to keep the frame of [id]. */
    fun a(id: String): Boolean
}
