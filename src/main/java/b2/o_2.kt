/*
 * Declares the class o_2, which has no members or state.
 */
package b2

class o_2
