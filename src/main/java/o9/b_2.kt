package o9

import java.io.Serializable

/** A key writer. */
interface b_2 {
    fun w(value: Serializable)
}
