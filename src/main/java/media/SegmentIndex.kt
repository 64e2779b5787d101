/*
 * Declares the queries a segment index answers, keyed by segment number, period duration or the
 * current unix time. Among them are each segment's RangedUri, which carries no data here, and
 * whether the index is explicit.
 */
package media

/** A segment index. */
interface SegmentIndex {
    fun getTimeUs(segmentNum: Long): Long
    fun d(first: Long, second: Long): Long
    fun getDurationUs(segmentNum: Long, periodDurationUs: Long): Long
    fun h(first: Long, second: Long): Long
    fun getNextSegmentAvailableTimeUs(periodDurationUs: Long, nowUnixTimeUs: Long): Long
    fun getSegmentUrl(segmentNum: Long): RangedUri?
    fun isExplicit(): Boolean
    fun getFirstSegmentNum(): Long
    fun getSegmentCount(periodDurationUs: Long): Long
    fun getAvailableSegmentCount(periodDurationUs: Long, nowUnixTimeUs: Long): Long
}

/** A ranged uri. */
class RangedUri
