/*
 * Stateless geometry and indexing helpers for chart markers. linkExits pairs exits with entries
 * through role and key lookups supplied by the caller. eventSlot and eventCenterY stack event
 * diamonds upward, priceGlyphCenter places trade glyphs against a price's y, and barOf turns a
 * binarySearch result into a bar index.
 */
package com.brinolix.client.core.chart.overlay

import kotlin.math.floor
import kotlin.math.min

/** Marker geometry helpers. */
object MarkerPlacement {
    /** True for entry kinds (BUY_IN, SELL_IN). */
    fun isEntry(kind: MarkerKind): Boolean = kind == MarkerKind.BUY_IN || kind == MarkerKind.SELL_IN

    /**
     * Buy side whether entry or exit; together with isEntry it splits each kind into side and
     * direction.
     */
    fun isBuy(kind: MarkerKind): Boolean = kind == MarkerKind.BUY_IN || kind == MarkerKind.BUY_OUT

    /**
     * Marker roles for [MarkerPlacement.linkExits]: a marker is an ENTRY, an
     * EXIT, or neither. Markers with [ROLE_NONE] never link.
     */
    const val ROLE_NONE = 0
    const val ROLE_ENTRY = 1
    const val ROLE_EXIT = 2

    /**
     * The EXIT→ENTRY link graph.
     *
     * A link joins an EXIT to the ENTRY it closed, matched by key. [out] receives,
     * for each index < count that is an EXIT whose key equals an ENTRY's key, the
     * index of the first such entry; every other slot gets -1. Exits without a
     * key get -1. Markers whose [role] is ROLE_NONE never link.
     *
     * O(n²) over the markers; only the first min([count], out.size) slots are
     * written.
     */
    fun linkExits(
        count: Int,
        out: IntArray,
        role: (Int) -> Int,
        key: (Int) -> String?,
    ) {
        val n = min(count, out.size)
        for (i in 0 until n) {
            // Every scanned slot is cleared first, so a non-exit or unmatched exit is left at -1
            // without a second pass.
            out[i] = -1
            if (role(i) != ROLE_EXIT) continue
            val exitKey = key(i) ?: continue // exit without a key → no link
            for (j in 0 until n) {
                // The lowest-index matching entry wins; e.g. keys a, a, a with roles entry, entry,
                // exit give out = -1, -1, 0.
                if (j != i && role(j) == ROLE_ENTRY && key(j) == exitKey) {
                    out[i] = j
                    break
                }
            }
        }
    }

    /**
     * Slot of the next event drawn at [x], given the x of the current cluster's
     * first event and the previous slot. Events closer than [minGap] to the
     * cluster stack one slot up; a far event, or the first one, resets to 0.
     */
    fun eventSlot(
        clusterX: Float,
        x: Float,
        minGap: Float,
        previousSlot: Int,
    ): Int = if (clusterX.isNaN() || x - clusterX >= minGap) 0 else previousSlot + 1

    /**
     * Canvas CENTER y of an event diamond in [slot]: stacks above [axisTop],
     * one diamond + gap per slot.
     */
    fun eventCenterY(
        axisTop: Float,
        size: Float,
        gap: Float,
        slot: Int,
    ): Float = axisTop - gap - size / 2f - slot * (size + gap)

    /**
     * Y of a marker glyph's center for a glyph of [size] at [priceY]:
     *  - BUY_IN : below the price → center = priceY + size/2
     *  - SELL_IN: above the price → center = priceY - size/2
     *  - OUT kinds: centered on the price → center = priceY
     */
    fun priceGlyphCenter(
        kind: MarkerKind,
        priceY: Float,
        size: Float,
    ): Float =
        when (kind) {
            // Canvas y grows downward, so adding size/2 puts the BUY_IN glyph below the price line
            // and subtracting puts SELL_IN above it.
            MarkerKind.BUY_IN -> priceY + size / 2f
            MarkerKind.SELL_IN -> priceY - size / 2f
            MarkerKind.BUY_OUT, MarkerKind.SELL_OUT -> priceY
        }

    /**
     * Resolve a binarySearch [result] over a series of [size] bars to a bar
     * index. Exact hit → itself. A miss resolves to the insertion point. Before
     * the first bar or past the last bar → -1 (dropped).
     */
    fun barOf(
        result: Int,
        size: Int,
    ): Int {
        if (result >= 0) return result // exact hit
        if (result == -1) return -1 // before the first bar
        // binarySearch encodes a miss as -(insertion + 1). For 5 bars, a key between bars 1 and 2
        // gives -3, so insertion is 2 and the later bar is returned. A result of -6 gives
        // insertion 5, which equals size and maps to -1.
        val insertion = -(result + 1)
        return if (insertion < size) insertion else -1
    }

    /** The center of the bar containing the fractional [position]. */
    fun barCenterPosition(position: Double): Double = floor(position) + 0.5
}
