package r

import q.m_2
import q.o_2

interface z0_2 {
    fun D(menu: m_2, item: o_2)
    fun x(menu: m_2, item: o_2)
}

interface j2_2 {
    fun C(value: Int)
    fun e(value: Int)
}

/** The action menu presenter: [c] its own menu, [e] its callback. */
class i_2 {
    var c: m_2? = null
    var e: q.y_2? = null
}

/** An action menu view's item-click listener on toolbar [a]. */
class p3_2(val a: n3_2)

/** A toolbar: [U] its menu host helper, [W] its item-click listener. */
class n3_2 {
    val U = m3_2()
    var W: Any? = null
}

/** A menu host helper. */
class m3_2 {
    /** The providers the host added; each is true when it consumes the item. */
    val providers = ArrayList<() -> Boolean>()

    fun a(): Boolean = providers.any { it() }
}
