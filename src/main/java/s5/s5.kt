package s5

/** An audio renderer: [eventDispatcher] its event dispatcher. */
class c0_2(val eventDispatcher: audio.AudioEventDispatcher)
