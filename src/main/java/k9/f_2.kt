package k9

import q.m_2
import q.o_2

/** Closes the next deeper menu, if any, then has [menu] perform [item]. */
class f_2(val adapter: Any, val next: q.f_2?, val item: o_2, val menu: m_2, val kind: Int) : Runnable {
    override fun run() {
        next?.b?.c(false)
        menu.performItemAction(item)
    }
}
