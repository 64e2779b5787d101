/*
 * Declares d_2, holding two Ints, a Float and a Boolean as read-only properties.
 */
package v1

class d_2(val a: Int, val b: Float, val c: Boolean, val d: Int)
