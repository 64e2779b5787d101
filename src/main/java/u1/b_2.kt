/*
 * Declares the class b_2, which has no members or state.
 */
package u1

class b_2
