package v1

import f2.e1_2
import f2.w0_2
import f2.y0_2

/** An HLS media period: [q] its callback, [H] its wrappers, [r] how many still prepare. */
class l(val q: w0_2, val H: Array<m_2>) : y0_2 {
    var r = H.size
    var s: e1_2? = null
}

/** A sample stream wrapper: [W] its track groups, set when prepared. */
class m_2 {
    lateinit var W: e1_2

    /** Throws until prepared. */
    fun f() {
        check(this::W.isInitialized) { "not prepared" }
    }
}

class d_2(val a: Int, val b: Float, val c: Boolean, val d: Int)
