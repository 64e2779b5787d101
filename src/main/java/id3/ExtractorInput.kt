package id3

import java.io.EOFException

/** An input over [data], peeked up to [peekPosition]. */
class ExtractorInput(private val data: ByteArray) {
    var peekPosition = 0

    /** Peeks [length] bytes into [buffer] at [offset]. */
    fun peekFully(buffer: ByteArray, offset: Int, length: Int, allowEndOfInput: Boolean): Boolean {
        if (!advancePeekPosition(length, allowEndOfInput)) return false
        data.copyInto(buffer, offset, peekPosition - length, peekPosition)
        return true
    }

    /** Moves the peek position on by [length]; false only with [allowEndOfInput] at the very end. */
    fun advancePeekPosition(length: Int, allowEndOfInput: Boolean): Boolean {
        if (allowEndOfInput && peekPosition == data.size) return false
        if (length > data.size - peekPosition) throw EOFException()
        peekPosition += length
        return true
    }
}
