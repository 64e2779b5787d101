/*
 * Declares the class a_2, which has no members or state.
 */
package o1

class a_2
