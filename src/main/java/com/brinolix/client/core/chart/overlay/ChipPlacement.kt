/*
 * Computes a confirm chip's top edge from plain float inputs, keeping the chip inside the pane and
 * clear of the legend.
 */
package com.brinolix.client.core.chart.overlay

import kotlin.math.max
import kotlin.math.min

/**
 * Confirm-chip vertical placement. confirmTop lifts the chip above its level and keeps it below
 * [legendBottom]; dragTop follows the finger at [offset] from it, preferring above then below,
 * clamped into the pane.
 */
internal object ChipPlacement {
    fun confirmTop(
        lineY: Float,
        height: Float,
        lift: Float,
        paneTop: Float,
        paneBottom: Float,
        legendBottom: Float,
    ): Float {
        // The chip may not start above the pane top or the legend bottom, whichever has the larger
        // y.
        val barrier = max(paneTop, legendBottom)
        val above = lineY - height - lift
        if (above >= barrier) return above
        // Example: lineY 50, height 20, lift 4, barrier 40 gives above 26 < 40, so below = max(54,
        // 40) = 54.
        val below = max(lineY + lift, barrier)
        return max(paneTop, min(below, paneBottom - height))
    }

    fun dragTop(
        fingerY: Float,
        offset: Float,
        height: Float,
        margin: Float,
        paneTop: Float,
        paneBottom: Float,
        legendBottom: Float,
    ): Float {
        val above = fingerY - offset - height / 2f
        val topLimit = max(paneTop + margin, legendBottom)
        val bottomLimit = max(topLimit, paneBottom - height)
        // If the legend stays within the top margin, the above slot is used and only clamped to
        // the pane; otherwise the chip moves below the finger.
        return if (above >= topLimit || legendBottom <= paneTop + margin) {
            above.coerceIn(paneTop + margin, max(paneTop + margin, paneBottom - height))
        } else {
            (fingerY + offset - height / 2f).coerceIn(topLimit, bottomLimit)
        }
    }
}
