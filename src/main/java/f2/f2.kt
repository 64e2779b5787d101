/*
 * Declares the class f0_2, which has no members or state.
 */
package f2

class f0_2
