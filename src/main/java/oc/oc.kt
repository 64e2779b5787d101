package oc

/** A flow. */
interface c_2 {
    suspend fun y(collector: d_2)
}

/** A flow collector. */
interface d_2 {
    suspend fun emit(value: Any?)
}
