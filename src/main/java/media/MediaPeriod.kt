package media

/** A media period. */
interface MediaPeriod

interface SequenceableLoaderCallback {
    fun onContinueLoadingRequested(source: MediaPeriod)
}

/** A period's callback, told when [period] is prepared. */
interface MediaPeriodCallback : SequenceableLoaderCallback {
    fun onPrepared(period: MediaPeriod)
}

/** Track groups. */
class TrackGroupArray(private val groups: Array<TrackGroup?>) {
    val length = groups.size

    fun get(index: Int): TrackGroup? = groups[index]
}

/** A track group. */
class TrackGroup

/** An HLS media period: [callback], its [sampleStreamWrappers], [pendingPrepareCount] how many still prepare. */
class HlsMediaPeriod(val callback: MediaPeriodCallback, val sampleStreamWrappers: Array<HlsSampleStreamWrapper>) : MediaPeriod {
    var pendingPrepareCount = sampleStreamWrappers.size
    var trackGroups: TrackGroupArray? = null
}

/** A sample stream wrapper: its [trackGroups], set when prepared. */
class HlsSampleStreamWrapper {
    lateinit var trackGroups: TrackGroupArray

    /** Throws until prepared. */
    fun assertIsPrepared() {
        check(this::trackGroups.isInitialized) { "not prepared" }
    }
}
