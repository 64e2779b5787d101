/*
 * Declares the interface j2_2 with two methods, each taking one Int.
 */
package r

interface j2_2 {
    fun C(value: Int)
    fun e(value: Int)
}
