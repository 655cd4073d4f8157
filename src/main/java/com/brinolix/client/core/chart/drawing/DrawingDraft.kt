/*
 * Describes one drawing placement in progress and works out, once at construction, the anchor
 * marks and the ghost drawing. Both are fixed vals, so every cursor move or committed tap needs a
 * new instance.
 */
package com.brinolix.client.core.chart.drawing

import com.brinolix.client.core.chartmath.drawing.Anchor
import com.brinolix.client.core.chartmath.drawing.Drawing
import com.brinolix.client.core.chartmath.drawing.DrawingSpec
import com.brinolix.client.core.chartmath.drawing.DrawingType

/**
 * The in-progress placement gesture: which tool, the anchors committed so far, and the live
 * cursor. [preview] is a scratch [Drawing] (id [PREVIEW_ID]); [shown] is what anchor taps mark
 * on screen.
 */
class DrawingDraft(
    val type: DrawingType,
    val anchors: List<Anchor>,
    val cursor: Anchor?,
) {
    /** Anchors to show as marks: the committed ones plus the live cursor. */
    val shown: List<Anchor> = if (cursor != null) anchors + cursor else anchors

    /**
     * Ghost preview rendered from [shown] — exactly the shown anchors, so the ghost and the
     * anchor dots always agree. Parallel channels and Fib extensions with two anchors preview
     * as a trend line.
     */
    val preview: Drawing? = when {
        // With enough anchors shown, the real type previews, and take drops any surplus. For
        // example, a two-anchor type with two committed anchors plus a cursor previews only the
        // first two.
        shown.size >= DrawingSpec.anchorCount(type) ->
            Drawing(PREVIEW_ID, type, shown.take(DrawingSpec.anchorCount(type)), createdAt = 0L, updatedAt = 0L)
        // Below the full count, only these two types preview, drawing their first two anchors as a
        // trend line; every other type shows nothing.
        type == DrawingType.PARALLEL_CHANNEL && shown.size == 2 ->
            Drawing(PREVIEW_ID, DrawingType.TREND_LINE, shown, createdAt = 0L, updatedAt = 0L)
        type == DrawingType.FIB_EXTENSION && shown.size == 2 ->
            Drawing(PREVIEW_ID, DrawingType.TREND_LINE, shown, createdAt = 0L, updatedAt = 0L)
        else -> null
    }

    companion object { const val PREVIEW_ID = "#draft" }
}
