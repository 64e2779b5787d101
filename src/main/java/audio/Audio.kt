package audio

import android.os.Handler

interface AudioRendererEventListener {
    fun onAudioSinkError(e: Exception)
}

/** Dispatches audio events to [listener] on the thread of [handler]. */
class AudioEventDispatcher(val handler: Handler?, val listener: AudioRendererEventListener)

class MediaCodecAudioRenderer(val eventDispatcher: AudioEventDispatcher)

/** Gives [e] to [dispatcher]'s listener. */
class AudioSinkErrorRunnable(val dispatcher: AudioEventDispatcher, val e: Exception, val kind: Int) : Runnable {
    override fun run() {
        dispatcher.listener.onAudioSinkError(e)
    }
}
