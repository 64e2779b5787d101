package r1

import android.os.Handler

/** An audio renderer listener. */
interface k0_2 {
    fun onAudioSinkError(e: Exception)
}

/** Dispatches audio events to [a] on the thread of handler [b]. */
class l0_2(val b: Handler?, val a: k0_2)

/** An audio renderer: [T0] its event dispatcher. */
class n0_2(val T0: l0_2)

/** Gives [e] to [dispatcher]'s listener. */
class m_2(val dispatcher: l0_2, val e: Exception, val kind: Int) : Runnable {
    override fun run() {
        dispatcher.a.onAudioSinkError(e)
    }
}
