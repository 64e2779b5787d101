/*
 * Routes many unrelated media, menu, input-content, PDF, writer and flow callbacks through one
 * object, where the constructor-chosen kind and the untyped target decide what a call does. Most
 * methods cast target to the one type they need, such as an array of loaders, an HLS period, a
 * menu popup or presenter, a Uri, a scratch buffer or an output sink, so a target of another type
 * makes that cast throw. Only some methods branch on kind; the rest rely on the caller having
 * paired the kind with a matching target. The loader methods merge child SequenceableLoader
 * results by minimum and skip Long.MIN_VALUE, write() frames each value behind a length header,
 * and collect() either runs a block through a SafeCollector or forwards another flow.
 */
package app.adapter

import android.content.ClipDescription
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.SystemClock
import android.util.Log
import android.view.MenuItem

import androidx.appcompat.widget.ActionMenuView

import com.shockwave.pdfium.PdfDocument
import com.shockwave.pdfium.PdfiumCore

import f2.f0_2

import java.io.EOFException
import java.io.FileNotFoundException
import java.io.OutputStream
import java.io.Serializable
import java.util.UUID

import l7.n_2

import menu.ActionMenuPresenter
import menu.CascadingMenuPopup
import menu.MenuBuilder
import menu.MenuItemImpl
import menu.SubMenuBuilder
import menu.SubMenuHoverRunnable
import menu.ToolbarMenuItemClickListener

import audio.AudioSinkErrorRunnable
import audio.MediaCodecAudioRenderer

import drm.DrmConstants
import drm.DrmSessionException

import flags.FlagSet

import flow.FlowBlock
import flow.PassThroughCollector
import flow.SafeCollector

import id3.ExtractorInput
import id3.FrameFilter
import id3.Id3Decoder
import id3.Metadata
import id3.ParsableByteArray

import inputcontent.InputContentInfoApi25
import inputcontent.InputContentInfoBase

import keys.Bytes

import media.HlsMediaPeriod
import media.MediaPeriod
import media.RangedUri
import media.SequenceableLoader
import media.TrackGroup
import media.TrackGroupArray

import s5.c0_2

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

import kotlin.coroutines.coroutineContext
import kotlin.math.min

/**
 * 多接口适配器：[kind] 决定部分方法的分支，[target] 保存各用途所需的对象。
 */
class MultiRoleAdapter(val kind: Int, var target: Any?) : pdf.PdfSource, keys.KeyWriter, Flow<Any?>, r.j2_2, menu.MenuPresenterCallback, menu.MenuBuilderCallback, menu.MenuItemHoverListener, SequenceableLoader, media.SegmentIndex, media.SequenceableLoaderCallback {

    /**
     * The flag is ignored and target starts as null, so methods that cast target to a non-null
     * type throw until target is assigned.
     */
    constructor(kind: Int, flag: Boolean) : this(kind, null)

    /**
     * Only kinds 26 and 29 get their own target. Every other kind gets FlagSet(1).
     */
    constructor(kind: Int) : this(kind, null) {
        when (kind) {
            26 -> target = v1.d_2(5, 1.0f, false, 0)
            29 -> target = ParsableByteArray(10)
            else -> target = FlagSet(1)
        }
    }

    /**
     * The source becomes the target under kind 20; the second argument is not stored.
     */
    constructor(source: n_2, unused: s7.h_2) : this(20, null) {
        this.target = source
    }

    /**
     * API 25 and above use InputContentInfoApi25, and lower levels use InputContentInfoBase.
     */
    constructor(uri: Uri, description: ClipDescription, secondUri: Uri) : this(4, null) {
        if (Build.VERSION.SDK_INT >= 25) {
            target = InputContentInfoApi25(uri, description, secondUri)
        } else {
            target = InputContentInfoBase(uri, description, secondUri, 14)
        }
    }

    override fun onContinueLoadingRequested(source: MediaPeriod) {
        // Reports the HLS period held in target to that period's own callback, not the source
        // argument, so the listener always sees the period itself.
        val period = target as HlsMediaPeriod
        period.callback.onContinueLoadingRequested(period)
    }

    override fun C(value: Int) {}

    override fun onItemHoverEnter(menu: MenuBuilder, item: MenuItemImpl) {
        val owner = target as CascadingMenuPopup
        // A null token clears every pending post on this handler, so hovering any item also
        // cancels a submenu opening still scheduled for another menu.
        owner.subMenuHoverHandler.removeCallbacksAndMessages(null)

        val items = owner.showingMenus
        var index = -1
        for (i in items.indices) {
            if (menu === items[i].menu) {
                index = i
                break
            }
        }
        // A menu that is not in showingMenus is ignored.
        if (index == -1) return
        // The menu shown just after the hovered one, or null when the hovered menu is the last one
        // showing; it is handed to the runnable.
        val next = if (index + 1 < items.size) items[index + 1] else null
        val runnable = SubMenuHoverRunnable(this, next, item, menu, 1)
        // Uses the uptime clock that Handler.postAtTime() measures against, giving a 200 ms delay
        // from now.
        val time = SystemClock.uptimeMillis() + 200L
        // The menu is the post token, so onItemHoverExit() can cancel just this menu's delayed runnable.
        owner.subMenuHoverHandler.postAtTime(runnable, menu, time)
    }

    @Throws(FileNotFoundException::class)
    override fun newDocument(context: Context, core: PdfiumCore, password: String?): PdfDocument {
        // The target must be a Uri, opened read-only through the content resolver; a failure to
        // open surfaces as the declared FileNotFoundException.
        return core.newDocument(context.contentResolver.openFileDescriptor(target as Uri, "r"), password)
    }

    /**
     * Repeats while any pass made progress. A source continues only if it is at the overall
     * minimum buffered position, or has a buffered position at or before positionUs. It stops as
     * soon as getBufferedPositionUs() reports Long.MIN_VALUE.
     */
    override fun continueLoading(positionUs: Long): Boolean {
        var madeProgressThisIteration: Boolean
        var madeProgress = false
        do {
            // Long.MIN_VALUE here means no source reported a position, so the loop ends and
            // returns whatever progress earlier passes made.
            val loadingPeriodBufferedPositionUs: Long = getBufferedPositionUs()
            if (loadingPeriodBufferedPositionUs == Long.MIN_VALUE) {
                return madeProgress
            }
            val sources = target as Array<*>
            madeProgressThisIteration = false
            for (source in sources) {
                val sourceBufferedPositionUs: Long = (source as SequenceableLoader).getBufferedPositionUs()
                // Example: with positionUs 6000 and sources at 5000, 8000 and Long.MIN_VALUE, the
                // overall minimum is 5000; the first source continues because it equals the
                // minimum, the second does not because 8000 is past 6000, and the third is
                // skipped.
                if (sourceBufferedPositionUs == loadingPeriodBufferedPositionUs ||
                    (sourceBufferedPositionUs != Long.MIN_VALUE && sourceBufferedPositionUs <= positionUs)
                ) {
                    // The non-short-circuit or makes continueLoading() run on every eligible
                    // source even after an earlier one already made progress.
                    madeProgressThisIteration = madeProgressThisIteration or source.continueLoading(positionUs)
                }
            }
            madeProgress = madeProgress or madeProgressThisIteration
        } while (madeProgressThisIteration)
        return madeProgress
    }

    fun J(value: b2.o_2) {}

    fun K(value: f0_2) {}

    fun L(index: Int, selected: Boolean) {
        // Target must be the FlagSet that the single-argument constructor makes for kinds other
        // than 26 and 29; a call with selected false leaves the set unchanged.
        val owner = target as FlagSet
        if (selected) {
            owner.add(index)
        }
    }

    fun M(): o1.a_2? = null

    /**
     * As a nullable cast, a null target gives null while a target of another type throws.
     */
    fun N(): u1.b_2? = target as u1.b_2?

    fun getError(): DrmSessionException? = target as DrmSessionException?

    fun getSchemeUuid(): UUID = when (kind) {
        23 -> DrmConstants.UUID_NIL
        else -> DrmConstants.UUID_NIL
    }

    fun getState(): Int = when (kind) {
        23 -> 1
        else -> 1
    }

    /**
     * Kind 15 uses the MediaCodecAudioRenderer target and every other kind uses c0_2. With no
     * handler, the error is only logged.
     */
    fun onAudioSinkError(e: Exception) {
        when (kind) {
            15 -> {
                Log.e("MediaCodecAudioRenderer", "Audio sink error", e)
                val eventDispatcher = (target as MediaCodecAudioRenderer).eventDispatcher
                val handler = eventDispatcher.handler
                if (handler != null) {
                    // The error is posted to the dispatcher's handler rather than delivered
                    // directly, so listeners hear of it on that handler's thread.
                    handler.post(AudioSinkErrorRunnable(eventDispatcher, e, 5))
                }
            }
            else -> {
                Log.e("MediaCodecAudioRenderer", "Audio sink error", e)
                val eventDispatcher = (target as c0_2).eventDispatcher
                val handler = eventDispatcher.handler
                if (handler != null) {
                    handler.post(AudioSinkErrorRunnable(eventDispatcher, e, 6))
                }
            }
        }
    }

    /**
     * Only the call that brings pendingPrepareCount down to zero or below builds the combined array.
     * Earlier calls just decrement.
     */
    fun onPrepared() {
        val period = target as HlsMediaPeriod
        period.pendingPrepareCount -= 1
        // Example: with three pending preparations the first two calls leave 2 and 1 and return;
        // the third reaches 0 and builds the array.
        if (period.pendingPrepareCount > 0) return
        // The first pass only sums track-group counts so the array is sized exactly; the second
        // copies the groups in wrapper order. Wrappers with 2 and 3 groups give five slots, with
        // indices 0 to 1 from the first and 2 to 4 from the second.
        var total = 0
        for (wrapper in period.sampleStreamWrappers) {
            wrapper.assertIsPrepared()
            total += wrapper.trackGroups.length
        }

        val trackGroupArray = kotlin.arrayOfNulls<TrackGroup>(total)
        var index = 0
        for (wrapper in period.sampleStreamWrappers) {
            wrapper.assertIsPrepared()
            val count = wrapper.trackGroups.length
            for (i in 0 until count) {
                wrapper.assertIsPrepared()
                trackGroupArray[index] = wrapper.trackGroups.get(i)
                index += 1
            }
        }
        period.trackGroups = TrackGroupArray(trackGroupArray)
        // The callback hears of preparation only after the combined trackGroups is assigned, so it
        // can read them straight away.
        period.callback.onPrepared(period)
    }

    fun peekId3Data(input: ExtractorInput, filter: FrameFilter?): Metadata? {
        // The target buffer holds one 10-byte tag header at a time and is reused for each tag.
        val scratch = target as ParsableByteArray
        var metadata: Metadata? = null
        var peekedBytes = 0
        while (true) {
            try {
                // Running out of input while peeking a header ends the scan; tags already counted
                // still move the peek position.
                input.peekFully(scratch.data, 0, 10, false)
            } catch (e: EOFException) {
                break
            }
            scratch.setPosition(0)
            // 0x494433，即 "ID3" 标记
            if (scratch.readUnsignedInt24() != 4801587) break
            // Skips the two version bytes and the flags byte, leaving the four-byte synchsafe size
            // that makes up the rest of the 10-byte header.
            scratch.skipBytes(3)
            val framesLength = scratch.readSynchSafeInt()
            // The size excludes the header, so 10 is added; a frames length of 1000 gives a tag of
            // 1010 bytes.
            val tagLength = framesLength + 10
            // Only the first tag is copied and decoded; later tags are just stepped over by
            // advancing the peek position.
            if (metadata == null) {
                val tagBytes = ByteArray(tagLength)
                System.arraycopy(scratch.data, 0, tagBytes, 0, 10)
                input.peekFully(tagBytes, 10, framesLength, false)
                metadata = Id3Decoder(filter).decode(tagBytes, tagLength)
            } else {
                input.advancePeekPosition(framesLength, false)
            }
            peekedBytes += tagLength
        }
        // peekPosition is set to 0, then the input advances by the total length of all tags seen. For
        // example, tags of 1010 and 210 give 1220.
        input.peekPosition = 0
        input.advancePeekPosition(peekedBytes, false)
        return metadata
    }

    fun playClearSamplesWithoutKeys(): Boolean = when (kind) {
        23 -> false
        else -> false
    }

    fun V(value: b2.o_2) {}

    fun W(value: f0_2) {}

    fun requiresSecureDecoder(mimeType: String): Boolean = when (kind) {
        23 -> false
        else -> false
    }

    /**
     * With getFirstSegmentNum() at 0, getSegmentCount() at 1 and getDurationUs() returning the
     * whole period, this index describes one segment that starts at time 0 and spans the period.
     */
    override fun getTimeUs(segmentNum: Long): Long = 0L

    /**
     * Returns false when no listener is set. If menuHostHelper.onMenuItemSelected() holds, the item is
     * consumed without reaching the callback.
     */
    override fun onMenuItemSelected(menu: MenuBuilder, item: MenuItem): Boolean {
        val listener = (target as ActionMenuView).onMenuItemClickListener
        var handled = false
        if (listener != null) {
            val toolbar = listener.toolbar
            val consumed: Boolean
            if (toolbar.menuHostHelper.onMenuItemSelected()) {
                consumed = true
            } else {
                val callback = toolbar.onMenuItemClickListener
                // A listener is reached only through the toolbar's callback, passing feature id 0
                // and the item to the wrapped window callback; without a toolbar callback the item
                // counts as not consumed.
                consumed = if (callback != null) (callback as ToolbarMenuItemClickListener).actionBar.windowCallback.wrapped.onMenuItemSelected(0, item) else false
            }
            if (consumed) {
                handled = true
            }
        }
        return handled
    }

    override fun getBufferedPositionUs(): Long {
        // Example: sources at Long.MIN_VALUE, 4000 and 7000 give 4000; if all report
        // Long.MIN_VALUE, or the array is empty, Long.MAX_VALUE is never lowered and
        // Long.MIN_VALUE is returned.
        val sources = target as Array<*>
        var minPositionUs = Long.MAX_VALUE
        for (source in sources) {
            val bufferedPositionUs = (source as SequenceableLoader).getBufferedPositionUs()
            if (bufferedPositionUs != Long.MIN_VALUE) {
                minPositionUs = min(minPositionUs, bufferedPositionUs)
            }
        }
        return if (minPositionUs == Long.MAX_VALUE) Long.MIN_VALUE else minPositionUs
    }

    override fun d(first: Long, second: Long): Long = 0L

    override fun e(value: Int) {}

    override fun getDurationUs(segmentNum: Long, periodDurationUs: Long): Long = periodDurationUs

    override fun onCloseMenu(menu: MenuBuilder, closeAll: Boolean) {
        // Only SubMenuBuilder menus get close(false) before the callback is told.
        if (menu is SubMenuBuilder) {
            // The root of the submenu's parent chain is closed first, then the presenter's
            // callback is told about the submenu that was passed in.
            menu.parentMenu.getRootMenu().close(false)
        }
        val callback = (target as ActionMenuPresenter).callback
        // With no callback the close is not passed on.
        callback?.onCloseMenu(menu, closeAll)
    }

    override fun h(first: Long, second: Long): Long = 0L

    override fun isLoading(): Boolean {
        val sources = target as Array<*>
        for (source in sources) {
            // Returns on the first source that is loading, so an empty array gives false.
            if ((source as SequenceableLoader).isLoading) return true
        }
        return false
    }

    override fun getNextSegmentAvailableTimeUs(periodDurationUs: Long, nowUnixTimeUs: Long): Long = -9223372036854775807L

    /**
     * The same target is returned for every segment number, in keeping with the single segment
     * this index reports.
     */
    override fun getSegmentUrl(segmentNum: Long): RangedUri? = target as RangedUri?

    override fun isExplicit(): Boolean = true

    override fun onMenuModeChange(menu: MenuBuilder) {
        val callback = (target as ActionMenuView).menuBuilderCallback
        callback?.onMenuModeChange(menu)
    }

    override fun getFirstSegmentNum(): Long = 0L

    /**
     * Uses the same rule as getBufferedPositionUs(), applied to read positions.
     */
    override fun getReadPositionUs(): Long {
        val sources = target as Array<*>
        var minPositionUs = Long.MAX_VALUE
        for (source in sources) {
            val readPositionUs = (source as SequenceableLoader).getReadPositionUs()
            if (readPositionUs != Long.MIN_VALUE) {
                minPositionUs = min(minPositionUs, readPositionUs)
            }
        }
        return if (minPositionUs == Long.MAX_VALUE) Long.MIN_VALUE else minPositionUs
    }

    override fun getSegmentCount(periodDurationUs: Long): Long = 1L

    override fun getAvailableSegmentCount(periodDurationUs: Long, nowUnixTimeUs: Long): Long = 1L

    override fun reevaluateBuffer(positionUs: Long) {
        // Each child re-evaluates at the same position; nothing is combined or returned.
        val sources = target as Array<*>
        for (source in sources) {
            (source as SequenceableLoader).reevaluateBuffer(positionUs)
        }
    }

    override fun write(value: Serializable) {
        when (kind) {
            1 -> {
                // Kind 1 writes text as length, colon and text into the StringBuilder, so "abc"
                // becomes "3:abc".
                val text = value as String
                (target as StringBuilder).append(text.length.toString() + ":" + text)
            }
            else -> {
                val isString = value is String
                val sink = target as OutputStream
                if (isString) {
                    val text = value as String
                    val digits = text.length.toString()
                    // The header is a type byte, one byte per decimal digit of the length (each
                    // digit's value, not its character), then -1 as terminator. A 12-character
                    // string gives 0, 1, 2, -1 before the text bytes.
                    val header = ByteArray(digits.length + 2)
                    header[0] = 0
                    var i = 0
                    while (i < digits.length) {
                        val next = i + 1
                        header[next] = Character.getNumericValue(digits[i]).toByte()
                        i = next
                    }
                    header[digits.length + 1] = -1
                    val textBytes = ByteArray(text.length)
                    for (index in textBytes.indices) {
                        // Each byte keeps only the low 8 bits of the code point read at that char
                        // index, giving one byte per char.
                        textBytes[index] = Character.codePointAt(text, index).toByte()
                    }
                    sink.write(Bytes.concat(arrayOf<ByteArray>(header, textBytes)))
                } else {
                    val valueBytes = value as ByteArray
                    val digits = valueBytes.size.toString()
                    val header = ByteArray(digits.length + 2)
                    // Byte arrays use type byte 1 and are written unchanged after the header; 300
                    // bytes give the header 1, 3, 0, 0, -1.
                    header[0] = 1
                    var i = 0
                    while (i < digits.length) {
                        val next = i + 1
                        header[next] = Character.getNumericValue(digits[i]).toByte()
                        i = next
                    }
                    header[digits.length + 1] = -1
                    sink.write(Bytes.concat(arrayOf<ByteArray>(header, valueBytes)))
                }
            }
        }
    }

    /**
     * This removes only the posts tagged with this menu in onItemHoverEnter().
     */
    override fun onItemHoverExit(menu: MenuBuilder, item: MenuItemImpl) {
        (target as CascadingMenuPopup).subMenuHoverHandler.removeCallbacksAndMessages(menu)
    }

    /**
     * For kind 3, the finally block makes release() run even when run() throws or the coroutine is
     * cancelled.
     */
    override suspend fun collect(collector: FlowCollector<Any?>) {
        // Kind 3 runs the FlowBlock target against a SafeCollector; every other kind collects the
        // target flow and passes each value through PassThroughCollector to the given collector.
        when (kind) {
            3 -> {
                // The SafeCollector is bound to the calling coroutine's context, which it needs
                // before run() starts emitting.
                val safeCollector = SafeCollector(collector, coroutineContext)
                try {
                    (target as FlowBlock).run(safeCollector)
                } finally {
                    safeCollector.release()
                }
            }
            else -> {
                (target as Flow<*>).collect(PassThroughCollector(collector, 0))
            }
        }
    }

    override fun onOpenSubMenu(menu: MenuBuilder): Boolean {
        val presenter = target as ActionMenuPresenter
        val ownMenu = presenter.menu
        // Opening the presenter's own menu is not reported and returns false; only other menus,
        // which must be SubMenuBuilder instances, reach the callback.
        if (menu === ownMenu) return false
        (menu as SubMenuBuilder).item
        val callback = presenter.callback
        // The callback's answer is returned, or false when there is no callback.
        return callback?.onOpenSubMenu(menu) ?: false
    }
}
