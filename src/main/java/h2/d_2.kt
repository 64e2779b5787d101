package h2

import java.io.ByteArrayOutputStream

/** A byte sink keeping what is written, in order. */
class d_2 : ByteArrayOutputStream() {
    fun w(bytes: ByteArray) = write(bytes)
}
