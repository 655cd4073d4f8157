/*
 * Splits a plot height between chart panes by weight and turns a separator drag back into weights.
 * heights gives each pane its weighted share, pins any pane that lands under its floor, re-splits
 * the rest, and scales everything down if the floors overcommit the total. dragSeparator moves
 * height between two neighbours and rescales every height into a weight, so a later heights call
 * over the same total gives those heights back unless floors pin panes. The embedded helpers add
 * fixed dp steps per pane up to a ceiling.
 */
package com.brinolix.client.core.chart.pane

import kotlin.math.max

/**
 * Splits the plot height between the chart's panes by weight, and sizes embedded charts.
 * Pane 0 is the main price pane.
 */
object PaneLayout {
    /** Height of the main pane in an embedded chart. */
    public const val EMBEDDED_MAIN_DP: Float = 340f

    /** Height an embedded indicator pane adds.  */
    public const val EMBEDDED_INDICATOR_DP: Float = 96f

    /** Height an embedded volume pane adds. */
    public const val EMBEDDED_VOLUME_DP: Float = 72f

    /** Never let an embedded chart grow past this. */
    public const val EMBEDDED_MAX_DP: Float = 600f

    /** Smallest height any pane may get, in dp. */
    public const val MIN_PANE_DP: Float = 56f

    /**
     * The main chart keeps at least this share of the plot height, which is what keeps the price
     * readable once indicator panes are open.
     */
    public const val MAIN_MIN_SHARE: Float = 0.45f

    /**
     * Target heights for [count] panes in [total], weighted, clamped to the minimum and
     * renormalized.
     */
    public fun heights(
        weights: FloatArray, count: Int, total: Float, minPx: Float,
        mainMinShare: Float,
        out: FloatArray
    ) {
        if (count <= 0) return
        // A single pane takes the whole total with no floor check.
        if (count == 1) { out[0] = total; return }
        var fixedSum = 0f
        // Bit i set: pane i is pinned at its minimum.
        var fixed = 0

        // Weighted shares; any pane landing under its minimum is pinned at it and the rest are re-split.
        for (round in 0 until count) {
            // Each weight is floored at 1e-4, so zero or negative weights still get a sliver and
            // free stays above zero while any pane is unpinned.
            var free = 0f
            for (index in 0 until count) if (((1 shl index) and fixed) == 0) {
                free += (weights[index]).coerceAtLeast(1e-4f)
            }
            // Unpinned panes share whatever the pinned floors leave.
            val remaining = total - fixedSum
            var changed = false
            for (index in 0 until count) if (((1 shl index) and fixed) == 0) {
                out[index] = (weights[index]).coerceAtLeast(1e-4f) * remaining / free
            }
            for (index in 0 until count) if (((1 shl index) and fixed) == 0) {
                // Example: total 300, weights [1,1,1], minPx 56, share 0.45 gives 100 each; pane
                // 0's floor is max(56, 135) = 135, so it is pinned, and the next round splits 165
                // into 82.5 and 82.5, both above 56, giving [135, 82.5, 82.5].
                val floor = minimum(index, total, minPx, mainMinShare)
                // The 0.01 tolerance keeps a pane sitting right at its floor from being pinned
                // over rounding.
                if (out[index] < floor - 0.01f) {
                    out[index] = floor; fixed = fixed or (1 shl index); fixedSum += floor
                    changed = true
                }
            }
            // Each round either pins another pane or ends the loop, so count rounds are enough.
            if (!changed) break
        }
        // Scale down only when over budget: pinned floors can overcommit [total].
        var sum = 0f
        for (index in 0 until count) sum += out[index]
        // Example: total 100 with three panes whose floors are 56 each pins all of them for a sum
        // of 168, and scaling by 100/168 gives about 33.3 each; the 0.5 slack ignores tiny float
        // excess.
        if (sum > total + 0.5f && sum > 0f) {
            val s = total / sum
            for (index in 0 until count) out[index] *= s
        }
    }

    /**
     * Drag separator [index] (boundary between pane [index] and [index]+1) by [dyPx].
     * Writes the new weights into [outWeights]; only those two panes' heights change.
     */
    public fun dragSeparator(
        heights: FloatArray, weights: FloatArray, count: Int, index: Int,
        dyPx: Float, minPx: Float,
        mainMinShare: Float,
        outWeights: FloatArray
    ) {
        var totalHeight = 0f
        var totalWeight = 0f
        for (i in 0 until count) {
            totalHeight += heights[i]; totalWeight += weights[i]
        }
        val aH = heights[index]; val bH = heights[index + 1]
        val floorA = minimum(index, totalHeight, minPx, mainMinShare)
        val floorB = minimum(index + 1, totalHeight, minPx, mainMinShare)
        // A pane already below its floor uses its current height as its lower bound, and maxOf
        // keeps the upper bound from falling under the lower. Example: heights [200, 100], minPx
        // 56, share 0.45 gives floors 135 and 56, so a drag of -100 clamps newA to 135.
        val newA = (aH + dyPx).coerceIn(minOf(floorA, aH), maxOf(aH + bH - floorB, minOf(floorA, aH)))
        // The pair's combined height is kept, so the other panes are untouched.
        val newB = aH + bH - newA
        for (i in 0 until count) {
            val h = if (i == index) newA else if (i == index + 1) newB else heights[i]
            // Each weight is the pane's share of the total height times the old weight sum, so the
            // weights keep their sum; with zero total height the old weights are copied.
            val w = if (totalHeight > 0f) h / totalHeight * totalWeight else weights[i]
            outWeights[i] = w
        }
    }

    /**
     * How many panes (main pane included) fit an embedded chart: stops once the natural height
     * passes [EMBEDDED_MAX_DP] or the minimum heights no longer fit [availablePx].
     */
    public fun embeddedVisibleCount(count: Int, volumeIndex: Int, availablePx: Float, density: Float): Int {
        var natural = EMBEDDED_MAIN_DP
        var visible = 1
        for (index in 1 until count) {
            natural += if (index == volumeIndex) EMBEDDED_VOLUME_DP else EMBEDDED_INDICATOR_DP
            if (natural > EMBEDDED_MAX_DP) break
            // Example: availablePx 1000, density 2.5, volumeIndex 1: index 1 gives natural 412 and
            // needs 590, index 2 gives 508 and needs 730, and index 3 gives 604, which passes 600,
            // so 3 panes are visible.
            val needed = MAIN_MIN_SHARE * availablePx + index * MIN_PANE_DP * density
            if (needed > availablePx) break
            visible = index + 1
        }
        return visible
    }

    /** Height an embedded chart grows to, capped at [EMBEDDED_MAX_DP] by whole indicator panes. */
    public fun embeddedHeightDp(indicatorPanes: Int, volumePane: Boolean): Float {
        var height = EMBEDDED_MAIN_DP
        if (volumePane) height += EMBEDDED_VOLUME_DP
        repeat(indicatorPanes) {
            // Example: a volume pane and three indicators give 412, then 508; adding another 96
            // would reach 604, so the result is 508.
            if (height + EMBEDDED_INDICATOR_DP > EMBEDDED_MAX_DP) return height
            height += EMBEDDED_INDICATOR_DP
        }
        return height
    }

    /**
     * Only the main pane's floor grows with the total; every other pane has the flat minimum.
     */
    private fun minimum(index: Int, totalHeight: Float, minHeight: Float, share: Float): Float =
        if (index == 0) max(minHeight, share * totalHeight) else minHeight
}
