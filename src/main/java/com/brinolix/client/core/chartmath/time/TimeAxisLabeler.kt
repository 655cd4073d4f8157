/*
 * Lays out time-axis ticks for a bar series. sync ranks each bar by the biggest calendar boundary
 * it crosses from the bar before. Ranks are incremental, keyed on the series revision, and caches
 * grow but never shrink. place then greedily chooses ticks from highest rank down, keeping a
 * sorted array of chosen x positions and rejecting any candidate too close to a neighbour. sync
 * must run before weight, label or place is used on new bars.
 */
package com.brinolix.client.core.chartmath.time

import com.brinolix.client.core.chartmath.series.Bars
import com.brinolix.client.core.model.Timeframe
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min

/**
 * Time-axis tick layout. Each bar gets a tick rank from the calendar boundary it crosses
 * relative to the previous bar; `rank / 8` is the coarse [weight]. [place] picks a
 * non-overlapping subset of ticks, highest rank first, so the heaviest ticks survive
 * declutter. Ranks are recomputed only for changed bars in [sync]; [place] is allocation-free.
 */
class TimeAxisLabeler(
    private val formats: TimeLabelFormats = TimeLabelFormats(),
) {
    /**
     * Compared by identity, so a different Bars object triggers a full recompute even if it holds
     * the same content.
     */
    private var source: Bars? = null
    private var seenRevision: Long = Long.MIN_VALUE
    private var clock: CandleClock? = null
    private var zone: ChartZone? = null
    /** Per-bar tick rank; `rank / SUB_LEVELS` is the coarse weight. */
    private var ranks = ByteArray(0)
    /** Per-bar: the bar starts a new trading day in broker time. */
    private var sessionStarts = BooleanArray(0)
    /**
     * Formatted labels, cached until sync recomputes their bar.
     */
    private var labels = arrayOfNulls<String>(0)
    /**
     * The bar count of the last sync; arrays may be longer than this.
     */
    private var cachedSize = 0

    /** Number of winners of the last [place], stored in [placedIndex]/[placedX]. */
    var placedCount = 0
        private set
    /** Bar indices of the last [place] winners, in ascending x. */
    val placedIndex = IntArray(MAX_PLACED)
    val placedX = FloatArray(MAX_PLACED)

    /**
     * Recomputes ranks from the first bar changed since the last sync; everything is
     * recomputed when the bars, timeframe or zone change, and nothing when neither the
     * revision nor the size changed. Label strings are formatted lazily by [label] and
     * dropped for recomputed bars.
     */
    fun sync(bars: Bars, clock: CandleClock, zone: ChartZone) {
        // Zones compare by id through ChartZone.equals, and clocks compare only by timeframe.
        val identityChanged = bars !== source || clock.timeframe != this.clock?.timeframe || zone != this.zone
        if (!identityChanged && bars.revision == seenRevision && bars.size == cachedSize) return
        // A bar's rank depends only on itself and its predecessor, so recomputing from the first
        // changed bar is enough. The coercion keeps the start inside the old cached range.
        val from = if (identityChanged) 0 else bars.firstChangedIndexSince(seenRevision).coerceIn(0, cachedSize)
        source = bars
        this.clock = clock
        this.zone = zone
        seenRevision = bars.revision
        val n = bars.size
        if (ranks.size < n) {
            // Capacity at least doubles and starts at 64, so appending bars one at a time
            // reallocates rarely.
            val cap = maxOf(n, maxOf(ranks.size * 2, 64))
            ranks = ranks.copyOf(cap)
            sessionStarts = sessionStarts.copyOf(cap)
            labels = labels.copyOf(cap)
        }
        cachedSize = n
        for (i in from until n) {
            val current = bars.time(i)
            // The first bar is ranked against the start of the period before it.
            val previous = if (i == 0) clock.previousPeriodStart(current) else bars.time(i - 1)
            ranks[i] = rank(current, previous, clock, zone).toByte()
            // Session starts always use broker days, unlike intraday ranks, which use the display
            // zone.
            sessionStarts[i] = CivilTime.epochDay(current + CivilTime.BROKER_SHIFT_MS) !=
                CivilTime.epochDay(previous + CivilTime.BROKER_SHIFT_MS)
            labels[i] = null
        }
    }

    /** The bar's coarse importance weight (its rank divided by [SUB_LEVELS]). */
    fun weight(index: Int): Int = ranks[index].toInt() / SUB_LEVELS

    /** The bar starts a new trading day in broker time. */
    fun isSessionStart(index: Int): Boolean = sessionStarts[index]

    /** The tick label for [index], formatted lazily on first access then cached. */
    fun label(index: Int): String {
        labels[index]?.let { return it }
        // Before the first sync there is no source, and an empty label is returned.
        val s = source ?: return ""
        val formatted = formats.axisLabel(s.time(index), weight(index), clock!!, zone!!)
        labels[index] = formatted
        return formatted
    }

    /**
     * Selects tick labels in [first]..[last], widened on both sides by the bars that
     * [minDistancePx] spans, highest rank first and by ascending index within a rank.
     * A tick is skipped if it lies closer than [minDistancePx] to one already placed.
     * Winners are written to [placedIndex]/[placedX] in ascending x, at most [MAX_PLACED].
     *
     * @param x0 x of bar index 0; @param spacing bar width in px.
     * @return the number of winners.
     */
    fun place(first: Int, last: Int, x0: Float, spacing: Float, minDistancePx: Float): Int {
        placedCount = 0
        if (cachedSize == 0 || spacing <= 0f) return 0
        // Example: minDistancePx 60 and spacing 8 widen the window by ceil(7.5)+1 = 9 bars per
        // side. Ticks just off screen can then block neighbours that would otherwise appear and
        // disappear during scrolling.
        val ext = ceil(minDistancePx / spacing).toInt() + 1
        val lo = max(0, first - ext)
        val hi = min(cachedSize - 1, last + ext)
        if (lo > hi) return 0
        // Bit mask of the ranks present in the window.
        var mask = 0L
        // Every rank is below 64, the highest being 48, so one bit per rank fits in a Long.
        for (i in lo..hi) mask = mask or (1L shl ranks[i].toInt())
        // Ranks absent from the mask skip their inner scan, so cost grows with the number of
        // distinct ranks present.
        for (rank in 63 downTo 0) {
            if ((mask and (1L shl rank)) == 0L) continue
            for (i in lo..hi) {
                if (ranks[i].toInt() != rank) continue
                // Within a rank the scan runs left to right, so the leftmost of two conflicting
                // equal-rank ticks wins.
                val x = x0 + i * spacing
                if (fits(x, minDistancePx)) insert(i, x)
                // Once 128 ticks are chosen, lower-ranked ticks are never considered.
                if (placedCount == MAX_PLACED) return placedCount
            }
        }
        return placedCount
    }

    /** True if [x] is at least [minDistance] from both of its placed neighbours. */
    private fun fits(x: Float, minDistance: Float): Boolean {
        val insertionPoint = insertionPoint(x)
        // Both neighbours are checked, because a later, lower-ranked tick can land between two
        // earlier ones.
        if (insertionPoint > 0 && x - placedX[insertionPoint - 1] < minDistance) return false
        if (insertionPoint < placedCount && placedX[insertionPoint] - x < minDistance) return false
        return true
    }

    private fun insert(index: Int, x: Float) {
        val insertionPoint = insertionPoint(x)
        // Shifts the tail right by one slot so the arrays stay sorted by x.
        for (slot in placedCount downTo insertionPoint + 1) {
            placedX[slot] = placedX[slot - 1]
            placedIndex[slot] = placedIndex[slot - 1]
        }
        placedX[insertionPoint] = x
        placedIndex[insertionPoint] = index
        placedCount += 1
    }

    /**
     * Binary search for the first placed x not less than x. Equal x values land before the
     * existing ones.
     */
    private fun insertionPoint(x: Float): Int {
        var low = 0
        var high = placedCount
        while (low < high) {
            val middle = (low + high) ushr 1
            if (placedX[middle] < x) low = middle + 1 else high = middle
        }
        return low
    }

    companion object {
        /** Ranks per coarse weight: rank = weight * 8 + sub. */
        private const val SUB_LEVELS = 8

        /** Maximum number of ticks [place] selects. */
        const val MAX_PLACED = 128

        /**
         * Tick rank of the boundary crossed from [previous] to [current]: year, quarter and
         * month starts rank highest, then weeks and days, then hours and minutes.
         */
        internal fun rank(current: Long, previous: Long, clock: CandleClock, zone: ChartZone): Int {
            // Daily and coarser: ranked on broker calendar days.
            if (!clock.isIntraday) {
                val day = CivilTime.epochDay(current + CivilTime.BROKER_SHIFT_MS)
                val previousDay = CivilTime.epochDay(previous + CivilTime.BROKER_SHIFT_MS)
                val date = CivilTime.civilFromDays(day)
                val previousDate = CivilTime.civilFromDays(previousDay)
                return when {
                    // Weights follow rank/8: 48 gives 6, 40 and 41 give 5, 32 gives 4, 24 and 25
                    // give 3, 16–19 give 2, and 8–12 give 1.
                    CivilTime.year(date) != CivilTime.year(previousDate) -> 48
                    CivilTime.month(date) != CivilTime.month(previousDate) ->
                        if (CivilTime.month(date) % 3 == 1) 41 else 40
                    // Week starts are separated only for D1. W1 and MN1 bars fall back to day
                    // rank.
                    clock.timeframe == Timeframe.D1 && CivilTime.mondayOf(day) != CivilTime.mondayOf(previousDay) -> 32
                    else -> 24
                }
            }
            // Intraday: ranked in the display zone.
            val local = zone.local(current)
            // Both times are shifted into the display zone, so day and hour boundaries follow
            // local wall time.
            val previousLocal = zone.local(previous)
            val day = CivilTime.epochDay(local)
            val previousDay = CivilTime.epochDay(previousLocal)
            if (day != previousDay) {
                val date = CivilTime.civilFromDays(day)
                val previousDate = CivilTime.civilFromDays(previousDay)
                val crossesYear = CivilTime.year(date) != CivilTime.year(previousDate)
                val crossesMonth = CivilTime.month(date) != CivilTime.month(previousDate)
                return when {
                    crossesYear -> 48
                    crossesMonth -> 40
                    // Monday gets a sub-level above an ordinary day.
                    CivilTime.dayOfWeek(day) == 1 -> 25 // Monday
                    else -> 24
                }
            }
            val hour = CivilTime.hourOfDay(local)
            val minute = CivilTime.minuteOfHour(local)
            // Sub-rank of the hour: multiples of 12, then 6, then 4 or 3.
            val sub = when {
                // Example: 12:00 gives sub 3, 18:00 gives 2, and 08:00 or 09:00 gives 1.
                hour % 12 == 0 -> 3
                hour % 6 == 0 -> 2
                hour % 4 == 0 || hour % 3 == 0 -> 1
                else -> 0
            }
            return when (clock.timeframe) {
                Timeframe.H4 -> 16 + sub
                // On H1, 08:00 ranks 16+1 = 17, 10:00 ranks 9 and 09:00 ranks 8.
                Timeframe.H1 ->
                    if (hour % 4 == 0 && minute == 0) 16 + sub else if (hour % 2 == 0) 9 else 8
                else ->
                    if (minute == 0) {
                        16 + sub
                    } else {
                        val minuteRank = when {
                            minute % 30 == 0 -> 4
                            minute % 15 == 0 -> 3
                            minute % 10 == 0 -> 2
                            minute % 5 == 0 -> 1
                            else -> 0
                        }
                        // Example: hh:30 ranks 12, hh:45 ranks 11, hh:20 ranks 10, hh:05 ranks 9
                        // and hh:07 ranks 8.
                        8 + minuteRank
                    }
            }
        }
    }
}
