/*
 * Declares the class n_2, which has no members or state.
 */
package l7

class n_2
