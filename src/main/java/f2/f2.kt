package f2

import i1.v0_2

/** A media period. */
interface y0_2

interface x0_2 {
    fun A(source: y0_2)
}

/** A period's callback, told when [period] is prepared. */
interface w0_2 : x0_2 {
    fun E(period: y0_2)
}

/** Track groups. */
class e1_2(private val groups: Array<v0_2?>) {
    val a = groups.size

    fun a(index: Int): v0_2? = groups[index]
}

class f0_2
