package l1

import android.util.Log

object a_2 {
    /** Logs an error. */
    fun o(tag: String, message: String, throwable: Throwable) {
        Log.e(tag, message, throwable)
    }
}
