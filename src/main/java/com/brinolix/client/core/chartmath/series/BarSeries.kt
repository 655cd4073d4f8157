/*
 * Holds a growable OHLCV bar series in six parallel primitive arrays, plus a revision counter and
 * a small ring of change records so readers can resync incrementally. Bulk loads go through
 * replaceAll, history pages through prepend, live candles through upsert and trade prices through
 * applyTick. Every path that alters data ends in commit, which bumps the revision and records the
 * lowest touched index, or -1 for a reset or shift. Readers either use the live arrays through the
 * Bars getters or take a trimmed copy with snapshot. The file also maps transport candles to Bar
 * and holds the period-aware binary search shared with BarsSnapshot.
 */
package com.brinolix.client.core.chartmath.series

import com.brinolix.client.core.chartmath.time.CandleClock
import com.brinolix.client.core.model.CandleDto
import com.brinolix.client.core.model.QuoteDto
import java.util.TreeMap

/**
 * The mutable, column-packed OHLCV series: one array per field, so live ticks
 * patch values in place without per-bar objects and the snapshot carve
 * ([BarsSnapshot]) is six bulk array copies.
 *
 * **Growth.** Storage doubles on demand; the series keeps at most [maxBars]:
 * [prepend]-ing past the cap drops nothing — the backfill is rejected and
 * [reachedLimit] flips true.
 *
 * **Change journal.** Every mutation bumps [revision] and appends to a
 * [CHANGE_LOG]-entry ring of `(revision, fromIndex)` ([commit]): consumers that
 * last read revision R ask [firstChangedIndexSince] and resync from there.
 * Resets ([replaceAll], [prepend]) record `fromIndex = -1`.
 */
class BarSeries(
    val clock: CandleClock,
    val maxBars: Int = MAX_BARS,
) : Bars {

    /**
     * Advances by exactly one per commit, so the gap between two revisions equals the number of
     * log entries written between them, which firstChangedIndexSince relies on.
     */
    override var revision: Long = 0
        private set

    // Ring of (revision, firstChangedIndex) per commit. When more than CHANGE_LOG
    // commits separate two revisions, firstChangedIndexSince falls back to a full
    // recompute (0).
    private val logRevision = LongArray(CHANGE_LOG)
    /**
     * Lowest changed index for each commit, or -1 when the commit replaced or shifted the whole
     * series.
     */
    private val logFrom = IntArray(CHANGE_LOG)
    /**
     * Slot the next commit writes; the newest entry sits one slot before it, wrapping modulo
     * CHANGE_LOG.
     */
    private var logNext = 0
    /**
     * Entries written so far, saturating at CHANGE_LOG once the ring has wrapped.
     */
    private var logSize = 0

    /**
     * Set only when prepend rejects a page for exceeding maxBars; replaceAll clears it, and the
     * rebuild inside upsert restores the prior value.
     */
    var reachedLimit: Boolean = false
        private set

    /**
     * Bars in use; the arrays are usually longer, and slots from count on hold leftover or zero
     * values.
     */
    private var count = 0

    override val size: Int get() = count

    /**
     * All six arrays always share one length and are reallocated together, so times.size serves as
     * the capacity of every column.
     */
    private var times = LongArray(INITIAL_CAPACITY)
    private var opens = DoubleArray(INITIAL_CAPACITY)
    private var highs = DoubleArray(INITIAL_CAPACITY)
    private var lows = DoubleArray(INITIAL_CAPACITY)
    private var closes = DoubleArray(INITIAL_CAPACITY)
    private var volumes = DoubleArray(INITIAL_CAPACITY)

    /**
     * Callers must keep index below size: the getters don't check count, so an index between count
     * and capacity returns leftover data instead of throwing.
     */
    override fun time(index: Int): Long = times[index]
    override fun open(index: Int): Double = opens[index]
    override fun high(index: Int): Double = highs[index]
    override fun low(index: Int): Double = lows[index]
    override fun close(index: Int): Double = closes[index]
    override fun volume(index: Int): Double = volumes[index]

    override fun indexOfTime(timeMs: Long): Int =
        indexOfTime(times, count, clock, timeMs)

    /**
     * Walks the log backward from the newest entry over exactly this.revision - revision commits
     * and keeps the smallest index. Example: at revision 10 with entries 8, 9 and 10 recording
     * indices 5, 3 and 7, a caller at revision 7 gets 3. A future revision, a gap longer than the
     * log, or a reset entry inside the window yields 0.
     */
    override fun firstChangedIndexSince(revision: Long): Int {
        if (revision == this.revision) return count
        if (revision > this.revision) return 0
        val missed = this.revision - revision
        // Past this check missed is at most logSize, which never exceeds CHANGE_LOG, so the toInt
        // conversion below can't overflow.
        if (missed > logSize) return 0
        // Starts at count so the minimum below can only lower it.
        var from = count
        var slot = logNext
        repeat(missed.toInt()) {
            slot = (slot - 1 + CHANGE_LOG) % CHANGE_LOG
            val f = logFrom[slot]
            if (f < 0) return 0 // reset entry: recompute all
            if (f < from) from = f
        }
        return from
    }

    /**
     * Replaces everything (hard reset). Input is normalized to strictly
     * ascending unique times and bounded to the newest [maxBars].
     */
    fun replaceAll(bars: List<Bar>): SeriesChange {
        // normalized sorts and dedups; subList then keeps the last maxBars entries, the newest
        // because the list is ascending. Example: 25,000 unique bars with maxBars 20,000 keep
        // input indices 5,000 to 24,999.
        val normalized = bars.normalized()
        val trimmed = if (normalized.size > maxBars) {
            normalized.subList(normalized.size - maxBars, normalized.size)
        } else {
            normalized
        }
        count = 0
        ensureCapacity(trimmed.size)
        // ensureCapacity only grows, so after a shrinking replace the arrays keep their old length
        // and slots past the new count still hold old bars.
        trimmed.forEachIndexed { i, bar -> write(i, bar) }
        count = trimmed.size
        reachedLimit = false
        commit(-1) // reset marker
        return SeriesChange.Reset
    }

    /**
     * History backfill: adds the bars older than the first stored one at the
     * head; the stored bars shift right by the returned count. If the result
     * would exceed [maxBars] the whole page is rejected and [reachedLimit] is set.
     */
    fun prepend(older: List<Bar>): SeriesChange {
        // With an empty series the page goes through replaceAll, so it is trimmed to maxBars
        // instead of rejected and logged as a reset; the returned count is the number actually
        // kept.
        if (count == 0) {
            // No anchor to backfill relative to: behave like a full replace.
            if (older.isEmpty()) return SeriesChange.Prepended(0)
            replaceAll(older)
            return SeriesChange.Prepended(count)
        }
        val firstTime = times[0]
        // Bars at or after the current head are dropped, so an overlapping page only contributes
        // its strictly older bars.
        val fresh = older.filter { it.time < firstTime }.normalized()
        if (fresh.isEmpty()) return SeriesChange.Prepended(0)
        // All-or-nothing: a page that would pass maxBars adds nothing and leaves revision
        // unchanged. Example: 19,900 stored plus 200 fresh with maxBars 20,000 is rejected, though
        // 100 would fit.
        if (count + fresh.size > maxBars) {
            reachedLimit = true
            return SeriesChange.Prepended(0)
        }
        val n = fresh.size
        val total = count + n
        // Fresh arrays with the stored bars shifted right by n.
        val capacity = growCapacity(times.size, total)
        times = LongArray(capacity).also { System.arraycopy(times, 0, it, n, count) }
        opens = DoubleArray(capacity).also { System.arraycopy(opens, 0, it, n, count) }
        highs = DoubleArray(capacity).also { System.arraycopy(highs, 0, it, n, count) }
        lows = DoubleArray(capacity).also { System.arraycopy(lows, 0, it, n, count) }
        closes = DoubleArray(capacity).also { System.arraycopy(closes, 0, it, n, count) }
        volumes = DoubleArray(capacity).also { System.arraycopy(volumes, 0, it, n, count) }
        // Fills slots 0 until n, the gap the shift left at the head.
        fresh.forEachIndexed { i, bar -> write(i, bar) }
        count = total
        commit(-1) // indices shift: a prepend invalidates any consumer's derived state
        return SeriesChange.Prepended(n)
    }

    /**
     * Live updates: appends bars newer than the tail and overwrites stored bars
     * with the same time. A bar whose time falls between stored bars forces a
     * full rebuild of the merged set, reported as [SeriesChange.Reset].
     */
    fun upsert(bars: List<Bar>): SeriesChange {
        val incoming = bars.normalized()
        if (incoming.isEmpty()) return SeriesChange.Updated(count, 0)
        // An empty series takes the hard-reset path and reports Reset, not Updated.
        if (count == 0) return replaceAll(incoming)
        var structural = false
        // A bar at or before the tail whose time matches no stored bar would need an insert in the
        // middle; one such bar is enough to switch to the full rebuild.
        for (bar in incoming) {
            if (bar.time > times[count - 1]) continue
            if (times.binarySearch(bar.time, 0, count) < 0) {
                structural = true
                break
            }
        }
        if (structural) {
            // Keyed by time, so an incoming bar replaces the stored bar with the same time;
            // HashMap order is arbitrary, which replaceAll undoes by sorting through normalized.
            val merged = HashMap<Long, Bar>(count + incoming.size)
            for (i in 0 until count) merged[times[i]] = bar(i)
            incoming.forEach { merged[it.time] = it }
            // replaceAll clears reachedLimit, so the flag is saved and put back; the rebuild can
            // still trim the oldest bars beyond maxBars.
            val wasLimited = reachedLimit
            replaceAll(merged.values.toList())
            reachedLimit = wasLimited
            return SeriesChange.Reset
        }
        var from = Int.MAX_VALUE
        var appended = 0
        for (bar in incoming) {
            // incoming is ascending, so once one bar appends, every later bar is also past the new
            // tail and appends too.
            if (bar.time > times[count - 1]) {
                ensureCapacity(count + 1)
                write(count, bar)
                count++
                appended++
                from = minOf(from, count - 1)
            } else {
                val idx = times.binarySearch(bar.time, 0, count)
                // Identical bars are skipped, so resending the current tail causes no commit; NaN
                // fields never compare equal and always count as changed.
                if (!sameValues(idx, bar)) {
                    write(idx, bar)
                    from = minOf(from, idx)
                }
            }
        }
        if (count > maxBars) {
            dropOldest(count - maxBars)
            commit(-1) // indices shift: the oldest bars left the series
            return SeriesChange.Reset
        }
        // Nothing was written: revision stays put and the result reports count as the start with
        // no appends.
        if (from == Int.MAX_VALUE) return SeriesChange.Updated(count, 0)
        commit(from)
        return SeriesChange.Updated(from, appended)
    }

    /**
     * Trade tick: patches the tail bar in place (high/low/close, and one unit
     * of volume per tick), or opens a new bar once the tick leaves the tail's
     * period. Returns null when the series is empty, the price is NaN, or the
     * tick is older than the tail bar.
     */
    fun applyTick(price: Double, timeMs: Long): SeriesChange? {
        if (count == 0 || price.isNaN()) return null
        val i = count - 1
        if (timeMs < times[i]) return null
        // The tick stays in the tail's period until clock.nextPeriodStart of the tail's time; the
        // tail's open is left as is.
        return if (timeMs < clock.nextPeriodStart(times[i])) {
            closes[i] = price
            if (price > highs[i]) highs[i] = price
            if (price < lows[i]) lows[i] = price
            volumes[i] += 1.0
            commit(i)
            SeriesChange.Updated(i, 0)
        } else {
            // Adds a single bar aligned to clock.periodStart(timeMs), even if the tick skips
            // several periods; no empty bars are filled in between.
            val dropped = count >= maxBars
            if (dropped) {
                dropOldest(count - maxBars + 1)
                commit(-1) // indices shift: the oldest bars left the series
            }
            ensureCapacity(count + 1)
            val idx = count
            times[idx] = clock.periodStart(timeMs)
            opens[idx] = price
            highs[idx] = price
            lows[idx] = price
            closes[idx] = price
            volumes[idx] = 1.0
            count++
            commit(idx)
            // A shift moved every index, so readers rebuild, as after the trim in upsert.
            if (dropped) SeriesChange.Reset else SeriesChange.Updated(idx, 1)
        }
    }

    /**
     * Live quote: feeds the quote's bid at its time through [applyTick]. Returns
     * [BarUpdate.Added] when the quote opened a new bar, [BarUpdate.Updated] when it moved the
     * tail bar, and null when the series ignored it (empty, NaN price or an older quote).
     */
    fun ingestQuote(quote: QuoteDto): BarUpdate? =
        when (val change = applyTick(quote.bid, quote.time)) {
            is SeriesChange.Updated ->
                if (change.appended > 0) BarUpdate.Added(change.fromIndex) else BarUpdate.Updated(change.fromIndex)
            else -> null
        }

    /** Copies the current bars into an immutable [BarsSnapshot]. */
    fun snapshot(): BarsSnapshot = BarsSnapshot(
        clock = clock,
        times = times.copyOf(count),
        opens = opens.copyOf(count),
        highs = highs.copyOf(count),
        lows = lows.copyOf(count),
        closes = closes.copyOf(count),
        volumes = volumes.copyOf(count),
        revision = revision,
    )

    /**
     * Bumps revision first so the new log slot pairs with it, then advances logNext, overwriting
     * the oldest entry once the ring is full.
     */
    private fun commit(from: Int) {
        revision++
        logRevision[logNext] = revision
        logFrom[logNext] = from
        logNext = (logNext + 1) % CHANGE_LOG
        if (logSize < CHANGE_LOG) logSize++
    }

    private fun dropOldest(n: Int) {
        val remaining = count - n
        System.arraycopy(times, n, times, 0, remaining)
        System.arraycopy(opens, n, opens, 0, remaining)
        System.arraycopy(highs, n, highs, 0, remaining)
        System.arraycopy(lows, n, lows, 0, remaining)
        System.arraycopy(closes, n, closes, 0, remaining)
        System.arraycopy(volumes, n, volumes, 0, remaining)
        count = remaining
    }

    private fun write(index: Int, bar: Bar) {
        times[index] = bar.time
        opens[index] = bar.open
        highs[index] = bar.high
        lows[index] = bar.low
        closes[index] = bar.close
        volumes[index] = bar.volume
    }

    /**
     * Time isn't compared: the caller already found index by binary search on the bar's time.
     */
    private fun sameValues(index: Int, bar: Bar): Boolean =
        opens[index] == bar.open && highs[index] == bar.high &&
            lows[index] == bar.low && closes[index] == bar.close &&
            volumes[index] == bar.volume

    /**
     * Example: length 512 and needed 513 grow every column to 1,024 with copyOf, keeping existing
     * values.
     */
    private fun ensureCapacity(needed: Int) {
        if (needed <= times.size) return
        val newCap = growCapacity(times.size, needed)
        times = times.copyOf(newCap)
        opens = opens.copyOf(newCap)
        highs = highs.copyOf(newCap)
        lows = lows.copyOf(newCap)
        closes = closes.copyOf(newCap)
        volumes = volumes.copyOf(newCap)
    }

    companion object {
        private const val INITIAL_CAPACITY = 512

        /** Longest revision gap [BarSeries.firstChangedIndexSince] resolves without a full recompute. */
        private const val CHANGE_LOG = 64

        const val MAX_BARS = 20_000

        /** Doubles from at least [INITIAL_CAPACITY] until [needed] fits. */
        private fun growCapacity(current: Int, needed: Int): Int {
            // Example: current 512 and needed 1,500 double to 1,024, then 2,048.
            var capacity = maxOf(current, INITIAL_CAPACITY)
            while (capacity < needed) capacity *= 2
            return capacity
        }

        /** Strictly ascending unique times; on duplicate times the later bar wins. */
        private fun List<Bar>.normalized(): List<Bar> {
            if (isEmpty()) return this
            var sorted = true
            for (i in 1 until size) {
                if (this[i].time <= this[i - 1].time) {
                    sorted = false
                    break
                }
            }
            // Input that is already strictly ascending comes back as the same list, without
            // copying.
            if (sorted) return this
            // TreeMap orders by time and each put overwrites the earlier bar with the same time,
            // which gives the later-wins dedup.
            val byTime = TreeMap<Long, Bar>()
            for (bar in this) byTime[bar.time] = bar
            return byTime.values.toList()
        }
    }
}

/**
 * Copies the candle's fields positionally into a Bar.
 */
fun CandleDto.toBar(): Bar = Bar(time, open, high, low, close, volume)

/**
 * Index of the last bar starting at or before [timeMs] when [timeMs] lies in
 * its period; -1 when [timeMs] precedes every bar, `-(index + 2)` when it lies
 * after that bar's period.
 */
internal fun indexOfTime(times: LongArray, count: Int, clock: CandleClock, timeMs: Long): Int {
    // Binary search for the last start time at or before timeMs; found stays -1 when every bar
    // starts later. Example: if found ends at 0 but timeMs is at or past that bar's next period
    // start, the result is -2, which never collides with -1.
    var low = 0
    var high = count - 1
    var found = -1
    while (low <= high) {
        // ushr reads the sum as unsigned, so the midpoint stays correct even if low + high
        // overflows.
        val mid = (low + high) ushr 1
        if (times[mid] <= timeMs) {
            found = mid
            low = mid + 1
        } else {
            high = mid - 1
        }
    }
    if (found < 0) return -1
    return if (timeMs < clock.nextPeriodStart(times[found])) found else -(found + 2)
}
