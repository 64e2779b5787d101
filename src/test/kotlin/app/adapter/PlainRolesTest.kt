/*
 * Checks MultiRoleAdapter's roles that run on the plain JVM, each test building an adapter from a
 * kind number and target and asserting only outcomes: positions, counts, bytes, frames and
 * collected values. Loader lets a test see which SequenceableLoader calls were made, and Recorder
 * keeps each emitted value. tag builds ID3 bytes in the layout Id3Decoder reads. Flow tests run in
 * runBlocking, so suspend calls and their exceptions stay on the test thread.
 */
package app.adapter

import id3.ExtractorInput
import flow.FlowBlock
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import media.HlsMediaPeriod
import media.HlsSampleStreamWrapper
import media.MediaPeriod
import media.MediaPeriodCallback
import media.RangedUri
import media.SequenceableLoader
import media.TrackGroup
import media.TrackGroupArray
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.UUID

/** The roles that need no Android: loaders, segment index, HLS, DRM, ID3, keys, flows, flags. */
class PlainRolesTest {
    /** A loader whose buffered position moves on by 100 a call until [limit]. */
    private class Loader(var buffered: Long, val read: Long = buffered, val loading: Boolean = false, val limit: Long = buffered) : SequenceableLoader {
        /**
         * Stays -1 until reevaluateBuffer is called, so the test can tell which loaders were
         * reached.
         */
        var reevaluatedAt = -1L
        override fun getBufferedPositionUs() = buffered
        /**
         * limit defaults to the starting position, so a loader built without one never makes
         * progress.
         */
        override fun continueLoading(positionUs: Long) = (buffered < limit).also { if (it) buffered += 100 }
        override fun isLoading() = loading
        override fun getReadPositionUs() = read
        override fun reevaluateBuffer(positionUs: Long) {
            reevaluatedAt = positionUs
        }
    }

    @Test
    fun compositeLoaderTakesMinimaSkippingEndOfSource() {
        val loaders = arrayOf(Loader(5000, read = 7000), Loader(Long.MIN_VALUE, loading = true), Loader(3000, read = 8000))
        val composite = MultiRoleAdapter(0, loaders)
        // Buffered is 3000, the least of 5000 and 3000, with the Long.MIN_VALUE loader skipped.
        // Read is 7000, the least of 7000 and 8000, since the middle loader's read is also
        // Long.MIN_VALUE.
        assertEquals(listOf(3000L, 7000L), listOf(composite.getBufferedPositionUs(), composite.getReadPositionUs()))
        assertTrue(composite.isLoading())
        composite.reevaluateBuffer(42)
        assertEquals(listOf(42L, 42L, 42L), loaders.map { it.reevaluatedAt })
        val ended = MultiRoleAdapter(0, arrayOf(loaders[1]))
        // With only an ended loader, both positions are expected to be Long.MIN_VALUE.
        assertEquals(listOf(Long.MIN_VALUE, Long.MIN_VALUE), listOf(ended.getBufferedPositionUs(), ended.getReadPositionUs()))
        assertFalse(MultiRoleAdapter(0, arrayOf<SequenceableLoader>()).isLoading())
    }

    @Test
    fun continueLoadingRepeatsWhileAnyPassMakesProgress() {
        val behind = Loader(0, limit = 300)
        val ahead = Loader(1000, limit = 2000)
        val ended = Loader(Long.MIN_VALUE)
        val composite = MultiRoleAdapter(0, arrayOf(behind, ahead, ended))
        // Expected trace: only behind, at the lowest buffered position, is asked, moving from 0 to
        // 100, 200 and 300. The next pass gains nothing, so the call returns true. ahead stays at
        // 1000 though it could load, so it was never asked.
        assertTrue(composite.continueLoading(0))
        assertEquals(listOf(300L, 1000L), listOf(behind.buffered, ahead.buffered))
        // behind is at its limit and still lowest, so no pass progresses and the call gives false.
        assertFalse(composite.continueLoading(0))
        assertFalse(MultiRoleAdapter(0, arrayOf(ended)).continueLoading(0))
    }

    @Test
    fun singleSegmentIndexAnswersForOneSegment() {
        val uri = RangedUri()
        val index = MultiRoleAdapter(0, uri)
        // Any segment number gives back the one wrapped uri.
        assertSame(uri, index.getSegmentUrl(7))
        // Each expected value sits at the same index as its call. getDurationUs gives back the
        // period duration, 9; -9223372036854775807 is Long.MIN_VALUE + 1; and one segment is
        // counted whatever the durations.
        assertEquals(
            listOf(0L, 0L, 9L, 0L, -9223372036854775807L, 0L, 1L, 1L),
            listOf(
                index.getTimeUs(7), index.d(1, 9), index.getDurationUs(1, 9), index.h(1, 9), index.getNextSegmentAvailableTimeUs(1, 9),
                index.getFirstSegmentNum(), index.getSegmentCount(7), index.getAvailableSegmentCount(1, 9),
            ),
        )
        assertTrue(index.isExplicit())
    }

    @Test
    fun onlyTheLastPreparedWrapperBuildsTheTrackGroupsAndTellsTheCallback() {
        val told = ArrayList<String>()
        val callback = object : MediaPeriodCallback {
            override fun onContinueLoadingRequested(source: MediaPeriod) {
                told.add("continue")
            }

            override fun onPrepared(period: MediaPeriod) {
                told.add("prepared")
            }
        }
        // A lone wrapper without track groups makes onPrepared throw, just as assertIsPrepared's
        // check would.
        assertThrows(IllegalStateException::class.java) { MultiRoleAdapter(0, HlsMediaPeriod(callback, arrayOf(HlsSampleStreamWrapper()))).onPrepared() }

        val groups = Array(3) { TrackGroup() }
        val first = HlsSampleStreamWrapper().apply { trackGroups = TrackGroupArray(arrayOf(groups[0], groups[1])) }
        val second = HlsSampleStreamWrapper()
        val period = HlsMediaPeriod(callback, arrayOf(first, second))
        val adapter = MultiRoleAdapter(0, period)
        adapter.onPrepared()
        // With one of two wrappers still pending, no track groups are built yet.
        assertNull(period.trackGroups)
        second.trackGroups = TrackGroupArray(arrayOf(groups[2]))
        adapter.onPrepared()
        // The second call builds them, concatenating each wrapper's groups in wrapper order: 0 and
        // 1 from first, then 2.
        assertEquals(groups.toList(), (0 until 3).map { period.trackGroups!!.get(it) })
        adapter.onContinueLoadingRequested(period)
        // The callback heard onPrepared once, then the forwarded continue-loading request.
        assertEquals(listOf("prepared", "continue"), told)
    }

    @Test
    fun errorSessionGivesItsErrorAndTheNilUuid() {
        val error = drm.DrmSessionException("no license")
        for (kind in listOf(23, 0)) {
            val session = MultiRoleAdapter(kind, error)
            assertEquals(1, session.getState())
            assertSame(error, session.getError())
            assertEquals(UUID(0, 0), session.getSchemeUuid())
            assertNull(session.M())
            assertFalse(session.playClearSamplesWithoutKeys() || session.requiresSecureDecoder("video/avc"))
        }
    }

    /** An ID3 tag of [major] version holding [frames], then padding. */
    private fun tag(major: Int, vararg frames: Pair<String, ByteArray>): ByteArray {
        val body = ByteArrayOutputStream()
        for ((id, data) in frames) {
            // Each frame: a 4-char id, its size in four 7-bit bytes for version 4 or 8-bit bytes
            // for version 3, two zero flag bytes, then its data.
            body.write(id.toByteArray() + size(data.size, if (major == 4) 7 else 8) + byteArrayOf(0, 0) + data)
        }
        // Four zero bytes of padding, counted in the tag size written below.
        body.write(ByteArray(4))
        // Header: ID3, the major version, zero revision and flags, then the body size in four
        // 7-bit bytes.
        return "ID3".toByteArray() + byteArrayOf(major.toByte(), 0, 0) + size(body.size(), 7) + body.toByteArray()
    }

    /**
     * Big-endian in four bytes of bits bits each: size(200, 7) is 0, 0, 1, 72, since 200 = 1*128 +
     * 72, while size(200, 8) is 0, 0, 0, 200.
     */
    private fun size(value: Int, bits: Int) = ByteArray(4) { (value shr bits * (3 - it) and (1 shl bits) - 1).toByte() }

    @Test
    fun id3PeekGivesTheFirstTagsFramesAndPeeksPastAllTags() {
        // 200-byte frames make the 7-bit and 8-bit sizes differ, so reading either version with
        // the wrong width would misplace the next frame.
        val first = tag(4, "TIT2" to ByteArray(200) { 1 }, "TXXX" to byteArrayOf(2))
        val second = tag(3, "TALB" to ByteArray(200) { 3 })
        // The twelve zero bytes after both tags do not start with ID3, so peeking is expected to
        // stop right after the second tag.
        val input = ExtractorInput(first + second + ByteArray(12))
        val metadata = MultiRoleAdapter(29).peekId3Data(input, null)!!
        assertEquals(listOf("TIT2", "TXXX"), metadata.frames.map { it.first })
        assertArrayEquals(ByteArray(200) { 1 }, metadata.frames[0].second)
        assertEquals(first.size + second.size, input.peekPosition)
    }

    @Test
    fun id3DecoderReadsVersion3SizesAndKeepsOnlyFilteredFrames() {
        val input = ExtractorInput(tag(3, "TALB" to ByteArray(200), "TIT2" to byteArrayOf(7)))
        // Only TIT2 is kept, yet TALB's 200-byte size must still be read as 8-bit to reach TIT2.
        val metadata = MultiRoleAdapter(29).peekId3Data(input) { it == "TIT2" }!!
        assertEquals(listOf("TIT2"), metadata.frames.map { it.first })
        assertArrayEquals(byteArrayOf(7), metadata.frames[0].second)
    }

    @Test
    fun id3PeekOfAnInputEndingInsideAHeaderGivesNull() {
        // From these five bytes, ExtractorInput throws EOFException when a 10-byte header is
        // peeked. The result is expected to be null, with the peek position left at 0.
        val input = ExtractorInput("ID3".toByteArray() + byteArrayOf(4, 0))
        assertNull(MultiRoleAdapter(29).peekId3Data(input, null))
        assertEquals(0, input.peekPosition)
    }

    @Test
    fun keyWritingAppendsLengthAndTextForKind1AndHeadersOtherwise() {
        val text = StringBuilder()
        // Kind 1 over a StringBuilder appends the length, a colon and the text.
        MultiRoleAdapter(1, text).write("abc")
        assertEquals("3:abc", text.toString())

        val sink = ByteArrayOutputStream()
        val writer = MultiRoleAdapter(0, sink)
        writer.write("hello")
        writer.write(ByteArray(12) { 7 })
        // Each value is expected after its own header ending in -1; the string and byte-array
        // headers differ.
        val expected = byteArrayOf(0, 5, -1) + "hello".toByteArray() + byteArrayOf(1, 1, 2, -1) + ByteArray(12) { 7 }
        assertArrayEquals(expected, sink.toByteArray())
    }

    private class Recorder : FlowCollector<Any?> {
        val values = ArrayList<Any?>()
        override suspend fun emit(value: Any?) {
            values.add(value)
        }
    }

    @Test
    fun flowCollectsItsBlockAndUpstreamFlowsIntoTheCollector() = runBlocking {
        val block = object : FlowBlock {
            override suspend fun run(collector: FlowCollector<Any?>) {
                collector.emit(1)
                collector.emit("two")
            }
        }
        val recorder = Recorder()
        // Kind 3 wraps the block and kind 0 wraps that adapter; collecting the outer one is
        // expected to deliver the block's values in order.
        MultiRoleAdapter(0, MultiRoleAdapter(3, block)).collect(recorder)
        assertEquals(listOf(1, "two"), recorder.values)
    }

    @Test
    fun safeCollectorIsReleasedWhenTheBlockThrowsAndRefusesAnotherContext() {
        var escaped: FlowCollector<Any?>? = null
        val throwing = object : FlowBlock {
            override suspend fun run(collector: FlowCollector<Any?>) {
                escaped = collector
                collector.emit(1)
                throw IOException("cut")
            }
        }
        val recorder = Recorder()
        runBlocking {
            assertTrue(runCatching { MultiRoleAdapter(3, throwing).collect(recorder) }.exceptionOrNull() is IOException)
            // After the block ended, the collector it kept refuses emits, as SafeCollector.emit
            // does once released.
            assertTrue(runCatching { escaped!!.emit(2) }.exceptionOrNull() is IllegalStateException)
        }

        val switching = object : FlowBlock {
            // Emitting on Dispatchers.Default changes the coroutine context, which the collector
            // is expected to reject.
            override suspend fun run(collector: FlowCollector<Any?>) = withContext(Dispatchers.Default) { collector.emit(3) }
        }
        assertThrows(IllegalStateException::class.java) { runBlocking { MultiRoleAdapter(3, switching).collect(recorder) } }
        // Only the first emit reached recorder; the late one and the other-context one were
        // refused.
        assertEquals(listOf<Any?>(1), recorder.values)
    }

    @Test
    fun flagSelectionAddsSelectedIndexesAndIgnoresDeselection() {
        val adapter = MultiRoleAdapter(0)
        adapter.L(2, true)
        adapter.L(2, false)
        adapter.L(5, false)
        // In BitSet's toString form, after the three calls only bit 2 is expected to be set.
        assertEquals("{2}", adapter.target.toString())
    }
}
