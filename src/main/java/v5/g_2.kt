package v5

import java.io.EOFException

/** An input over [data]: [f] is how far it is peeked. */
class g_2(private val data: ByteArray) {
    var f = 0

    /** Peeks [length] bytes into [buffer] at [offset]. */
    fun q(buffer: ByteArray, offset: Int, length: Int, allowEndOfInput: Boolean): Boolean {
        if (!a(length, allowEndOfInput)) return false
        data.copyInto(buffer, offset, f - length, f)
        return true
    }

    /** Moves the peek position on by [length]; false only with [allowEndOfInput] at the very end. */
    fun a(length: Int, allowEndOfInput: Boolean): Boolean {
        if (allowEndOfInput && f == data.size) return false
        if (length > data.size - f) throw EOFException()
        f += length
        return true
    }
}
