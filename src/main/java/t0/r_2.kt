package t0

/** A flow's block: emits into [collector]. */
interface r_2 {
    suspend fun h(collector: oc.d_2)
}
