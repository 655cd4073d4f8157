/*
 * Decides which deal time range to fetch for the visible chart span and tracks the union already
 * fetched. needed returns null when the covered range already suffices; after a fetch, merge folds
 * the fetched range into covered.
 */
package com.brinolix.client.feature.trade.instrument.extras

object DealWindow {

    data class Range(val fromMs: Long, val toMs: Long) {
        fun covers(fromMs: Long, toMs: Long): Boolean = this.fromMs <= fromMs && this.toMs >= toMs
    }

    // Open-ended upper bound: the range reaches the present.
    const val PRESENT = Long.MAX_VALUE

    // Pads the visible span by half its width on each side; a padded end at or past now becomes PRESENT.
    fun needed(visibleFromMs: Long, visibleToMs: Long, covered: Range?, nowMs: Long): Range? {
        val rightBound = minOf(visibleToMs, nowMs)
        if (rightBound <= visibleFromMs) return null
        if (covered != null && covered.covers(visibleFromMs, rightBound)) return null
        // Example: visible 1000..2000 with now 5000 gives pad 500 and Range(500, 2500). With now
        // 2200, 2500 ≥ 2200 makes the end PRESENT.
        val pad = (rightBound - visibleFromMs) / 2
        val to = if (rightBound + pad >= nowMs) PRESENT else rightBound + pad
        return Range(visibleFromMs - pad, to)
    }

    fun merge(covered: Range?, fetched: Range): Range {
        // When the ranges are disjoint, fetched replaces covered outright. Ranges that touch at an
        // end are joined.
        if (covered == null || fetched.toMs < covered.fromMs || fetched.fromMs > covered.toMs) return fetched
        return Range(minOf(covered.fromMs, fetched.fromMs), maxOf(covered.toMs, fetched.toMs))
    }
}
