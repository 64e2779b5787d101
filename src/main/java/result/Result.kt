/*
 * A plain data class pairing an integer code with any content, possibly null.
 */
package result

data class Result(val code: Int, val content: Any?)
