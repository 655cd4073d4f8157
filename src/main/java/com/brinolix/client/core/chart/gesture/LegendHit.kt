/*
 * Turns a vertical position into a legend row index for fixed-height rows, with -1 meaning no row.
 */
package com.brinolix.client.core.chart.gesture

import kotlin.math.floor

/** Hit mapping for the legend rows (pure). */
object LegendHit {
    /**
     * Maps a tap/press `y` on the legend to the tapped row: rows start at legend `top` and are
     * [height] tall. Returns the row index, or `-1` when [y] is above the first row, past the last
     * row, or when there are no rows.
     */
    fun row(y: Float, top: Float, height: Float, count: Int): Int {
        if (count <= 0 || height <= 0f || y < top) return -1
        // Example: top 10, height 20, y 55 gives floor(45 / 20) = 2.
        val row = floor((y - top) / height).toInt()
        return if (row in 0 until count) row else -1
    }
}
