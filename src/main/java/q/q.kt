package q

import android.os.Handler
import android.view.MenuItem

/** The cascading menu popup: [f] posts its hover runs, [h] holds the showing menus in order. */
class g_2(val f: Handler, val h: List<f_2>)

/** One showing menu of a popup. */
class f_2(val b: m_2)

/** A menu. */
open class m_2 {
    var isShowing = false

    /** Closes this menu. */
    fun c(closeAll: Boolean) {
        isShowing = false
    }

    /** The root menu. */
    open fun k(): m_2 = this

    /** Performs [item]: shows its submenu, if it has one. */
    fun performItemAction(item: o_2) {
        item.submenu?.isShowing = true
    }
}

/** A menu item. */
class o_2 {
    var submenu: f0_2? = null
}

/** A submenu: [A] its parent menu, [B] its item. */
class f0_2(val A: m_2, val B: o_2) : m_2() {
    override fun k(): m_2 = A.k()
}

interface k_2 {
    fun b(menu: m_2, item: MenuItem): Boolean
    fun n(menu: m_2)
}

interface y_2 {
    fun g(menu: m_2, closeAll: Boolean)
    fun z(menu: m_2): Boolean
}
