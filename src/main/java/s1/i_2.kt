package s1

/** A segment index. */
interface i_2 {
    fun a(value: Long): Long
    fun d(first: Long, second: Long): Long
    fun f(first: Long, second: Long): Long
    fun h(first: Long, second: Long): Long
    fun j(first: Long, second: Long): Long
    fun k(value: Long): t1.j_2?
    fun m(): Boolean
    fun o(): Long
    fun r(value: Long): Long
    fun s(first: Long, second: Long): Long
}
