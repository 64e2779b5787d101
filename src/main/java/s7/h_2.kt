/*
 * Declares the class h_2, which has no members or state.
 */
package s7

class h_2
