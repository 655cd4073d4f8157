/*
 * Pulls a price to whichever of a bar's open, high, low and close lies closest on screen,
 * comparing pixel distances through the price mapping. applies gates both queries on mode and bar
 * index. snap returns the chosen price, while snaps only answers whether snap would pick an OHLC
 * value. Both scan the four values with the same ≤ threshold test, so they agree for the same
 * inputs, and a change to one scan must be made in the other too.
 */
package com.brinolix.client.core.chartmath.drawing

import com.brinolix.client.core.chartmath.scale.PriceMapping
import com.brinolix.client.core.chartmath.series.Bars
import kotlin.math.abs

/**
 * The magnet: snaps a drawing point to the nearest OHLC of the bar under the cursor.
 *
 * Price-only — the time under the cursor is unaffected; only the price is pulled
 * to the closest of the bar's open/high/low/close. Distances are measured in
 * screen pixels through the rendered price mapping.
 *
 * Interaction model:
 *  - **soft** (any mode other than strong or off) — snap to the nearest OHLC only
 *    when it is within the pixel threshold; otherwise keep the free price.
 *  - **strong** — always snap to the nearest OHLC, regardless of distance.
 *  - **off** — never snap.
 *
 * Pure: it only reads [Bars].
 */
object DrawingMagnet {

    /** Whether [mode] would snap anything for the bar at [index]. */
    fun applies(mode: MagnetMode, bars: Bars, index: Int): Boolean =
        mode != MagnetMode.OFF && index in 0 until bars.size

    /**
     * Snaps [price] (under the cursor at device-px [y], on the bar at [index]) to the
     * nearest OHLC under the rendered [mapping]. Returns the original [price] when no
     * OHLC qualifies (soft mode outside the threshold), when [index] is out of range,
     * or when [mode] is [MagnetMode.OFF].
     *
     * @param thresholdPx device-px distance within which a snap is accepted (soft mode).
     */
    fun snap(
        mode: MagnetMode,
        bars: Bars,
        index: Int,
        price: Double,
        y: Float,
        mapping: PriceMapping,
        thresholdPx: Float,
    ): Double {
        if (!applies(mode, bars, index)) return price
        var bestPrice = price
        var bestDist = Float.MAX_VALUE
        for (k in 0 until 4) {
            val p = when (k) {
                0 -> bars.open(index)
                1 -> bars.high(index)
                2 -> bars.low(index)
                else -> bars.close(index)
            }
            // The strict < keeps the first of equal distances, so ties resolve in open, high, low,
            // close order. Example: cursor y 200 with open at 190 and close at 210 picks open.
            val d = abs(mapping.y(p) - y)
            if (d < bestDist) {
                bestDist = d
                bestPrice = p
            }
        }
        // Example: with threshold 8 and the nearest OHLC 10 px away, soft mode keeps the cursor
        // price while strong mode returns that OHLC.
        val snapped = mode == MagnetMode.STRONG || bestDist <= thresholdPx
        return if (snapped) bestPrice else price
    }

    /**
     * Whether [snap] would pull the cursor's price to an OHLC: always for strong mode
     * on a valid bar, otherwise only when some OHLC is within [thresholdPx] of [y].
     */
    fun snaps(
        mode: MagnetMode,
        bars: Bars,
        index: Int,
        y: Float,
        mapping: PriceMapping,
        thresholdPx: Float,
    ): Boolean {
        if (!applies(mode, bars, index)) return false
        // Strong mode accepts whatever value is nearest, so no distance scan is needed.
        if (mode == MagnetMode.STRONG) return true
        for (k in 0 until 4) {
            val p = when (k) {
                0 -> bars.open(index)
                1 -> bars.high(index)
                2 -> bars.low(index)
                else -> bars.close(index)
            }
            // Any value within the threshold means the nearest one is too, so the scan can stop at
            // the first hit.
            if (abs(mapping.y(p) - y) <= thresholdPx) return true
        }
        return false
    }
}
