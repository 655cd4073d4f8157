/*
 * Holds the chart's horizontal geometry as closed-form formulas over bar count, spacing, right
 * offset and pane width, so no index state lives outside a Viewport. Rendering calls xOf, indexAt
 * and visibleRange. Gestures go through pan and zoomAt, and both end in clampOffset, so every
 * offset they return respects ViewportLimits. After the series changes, afterChange or afterAppend
 * keeps a scrolled-back view on the same bars. A following view is left alone, so it shows the new
 * bar.
 */
package com.brinolix.client.core.chartmath.viewport

import com.brinolix.client.core.chartmath.series.SeriesChange
import kotlin.ranges.IntRange

/**
 * Pure, stateless conversions between index space and pixel space, plus viewport mutations.
 *
 * Pixels use screen orientation: `x` grows to the right, and a bar's left edge at fractional
 * index `i` is `paneWidth - (size - rightOffset - i) * barSpacingPx`.
 */
object ViewportMath {
    /** Three bars of empty space to the right of the last bar. */
    const val DEFAULT_RIGHT_OFFSET = -3f

    /** Largest right offset that still counts as following the latest bar. */
    private const val FOLLOW_THRESHOLD = 0.5f

    /** Center x of bar cell [index]. */
    @Suppress("NOTHING_TO_INLINE")
    inline fun xOf(
        index: Float,
        size: Int,
        vp: Viewport,
        paneWidth: Float,
    ): Float = xOf(index, size, vp.barSpacingPx, vp.rightOffset, paneWidth)

    /** Center x of bar cell [index]. */
    fun xOf(
        index: Float,
        size: Int,
        barSpacingPx: Float,
        rightOffset: Float,
        paneWidth: Float,
    ): Float = paneWidth - (size - rightOffset - (index + 0.5f)) * barSpacingPx

    /** Fractional bar index at pixel [x]; inverse of [xOf]. */
    @Suppress("NOTHING_TO_INLINE")
    inline fun indexAt(
        x: Float,
        size: Int,
        vp: Viewport,
        paneWidth: Float,
    ): Float = indexAt(x, size, vp.barSpacingPx, vp.rightOffset, paneWidth)

    /** Fractional bar index at pixel [x]; inverse of [xOf]. */
    fun indexAt(
        x: Float,
        size: Int,
        barSpacingPx: Float,
        rightOffset: Float,
        paneWidth: Float,
    ): Float = size - rightOffset - 0.5f - (paneWidth - x) / barSpacingPx

    /** Visible index range as an [IntRange] for `for`-loops (empty if nothing maps inside [0, size)). */
    fun visibleRange(
        size: Int,
        vp: Viewport,
        paneWidth: Float,
    ): IntRange {
        // The bar under x = 0 is floor(size - rightOffset - paneWidth / spacing). For example,
        // with size 100, offset -3, width 1000 and spacing 10, that is floor(3) = 3.
        val first = firstVisible(size, vp.barSpacingPx, vp.rightOffset, paneWidth)
        // In that same example, lastVisible gives ceil(103) - 1 = 102, clamped to 99, so the range
        // is 3..99. When size is 0, last becomes -1 and the range is empty.
        val last = lastVisible(size, vp.rightOffset)
        return if (size == 0 || first > last) IntRange.EMPTY else first..last
    }

    /**
     * Floors to the bar whose left edge is at or left of x = 0; negative results, where the view
     * starts before the first bar, clamp to 0.
     */
    fun firstVisible(
        size: Int,
        barSpacingPx: Float,
        rightOffset: Float,
        paneWidth: Float,
    ): Int =
        kotlin.math
            .floor(size - rightOffset - paneWidth / barSpacingPx)
            .toInt()
            .coerceAtLeast(0)

    /**
     * The bar containing the right edge x = paneWidth has index ceil(size - rightOffset) - 1. A
     * negative offset pushes that past the data, so the index is capped at size - 1.
     */
    fun lastVisible(
        size: Int,
        rightOffset: Float,
    ): Int =
        kotlin.math
            .ceil(size - rightOffset)
            .toInt()
            .minus(1)
            .coerceAtMost(size - 1)

    // --- Gestures ---
    fun pan(
        vp: Viewport,
        dxPx: Float,
        size: Int,
        paneWidth: Float,
        limits: ViewportLimits,
    ): Viewport = vp.copy(rightOffset = panOffset(vp.rightOffset, vp.barSpacingPx, dxPx, size, paneWidth, limits))

    /** New right offset for a pan by [dxPx] pixels, clamped to [limits]. */
    fun panOffset(
        rightOffset: Float,
        barSpacingPx: Float,
        dxPx: Float,
        size: Int,
        paneWidth: Float,
        limits: ViewportLimits,
    ): Float = clampOffset(rightOffset + dxPx / barSpacingPx, barSpacingPx, size, paneWidth, limits)

    /** Zoom keeping the bar under [focusX] anchored. scale > 1 zooms in. */
    fun zoomAt(
        vp: Viewport,
        scale: Float,
        focusX: Float,
        size: Int,
        paneWidth: Float,
        limits: ViewportLimits,
    ): Viewport {
        val spacing = zoomSpacing(vp.barSpacingPx, scale, limits)
        return Viewport(
            barSpacingPx = spacing,
            rightOffset = zoomOffset(vp.barSpacingPx, vp.rightOffset, spacing, focusX, size, paneWidth, limits),
        )
    }

    /** New spacing for one zoom step; a non-positive or NaN scale keeps the spacing. */
    fun zoomSpacing(
        barSpacingPx: Float,
        scale: Float,
        limits: ViewportLimits,
    ): Float =
        if (scale <= 0f || scale.isNaN()) {
            // The NaN check is needed because scale <= 0f is false for NaN.
            barSpacingPx
        } else {
            (barSpacingPx * scale).coerceIn(limits.minSpacingPx, limits.maxSpacingPx)
        }

    /** New right offset for one zoom step, keeping the bar under [focusX] in place. */
    fun zoomOffset(
        barSpacingPx: Float,
        rightOffset: Float,
        newSpacing: Float,
        focusX: Float,
        size: Int,
        paneWidth: Float,
        limits: ViewportLimits,
    ): Float {
        // This is the number of bars between the focus and the right edge at the old spacing, plus
        // the offset. Subtracting the same pixel distance at the new spacing keeps indexAt(focusX)
        // unchanged. For example, width 1000, focus 600, spacing 10, offset 0 gives 40. Zooming to
        // spacing 20 gives an offset of 40 - 20 = 20, before clamping.
        val bars = (paneWidth - focusX) / barSpacingPx + rightOffset
        return clampOffset(bars - (paneWidth - focusX) / newSpacing, newSpacing, size, paneWidth, limits)
    }

    /**
     * Whether the viewport is close enough to the newest bar to keep following it.
     */
    fun followsLatest(vp: Viewport): Boolean = followsLatest(vp.rightOffset)

    /**
     * At or below 0.5, at most half of the newest bar lies past the right edge; higher values mean
     * the user has scrolled back.
     */
    fun followsLatest(rightOffset: Float): Boolean = rightOffset <= FOLLOW_THRESHOLD

    /** Clamps spacing and offset to [limits]. */
    fun clamp(
        vp: Viewport,
        size: Int,
        paneWidth: Float,
        limits: ViewportLimits,
    ): Viewport {
        val spacing = vp.barSpacingPx.coerceIn(limits.minSpacingPx, limits.maxSpacingPx)
        return Viewport(spacing, clampOffset(vp.rightOffset, spacing, size, paneWidth, limits))
    }

    /** Keeps at most [ViewportLimits.maxEmptyShare] of the pane empty and at least [ViewportLimits.minBarsOnScreen] bars in view. */
    fun clampOffset(
        rightOffset: Float,
        barSpacingPx: Float,
        size: Int,
        paneWidth: Float,
        limits: ViewportLimits,
    ): Float {
        // A NaN offset would pass through coerceIn, so it is reset to the default three-bar gap.
        if (rightOffset.isNaN()) return DEFAULT_RIGHT_OFFSET
        // A non-positive spacing gives 0 bars in the pane, so minOffset becomes 0 and no empty
        // space is allowed.
        val barsInPane = if (barSpacingPx > 0f) paneWidth / barSpacingPx else 0f
        val minOffset = -(barsInPane * limits.maxEmptyShare)
        // This keeps maxOffset at least minOffset; otherwise coerceIn throws. For example, width
        // 1000 at spacing 10 gives min -50. A size of 200 gives max 195, and a size of 3 gives max
        // -2.
        val maxOffset = (size - limits.minBarsOnScreen).toFloat().coerceAtLeast(minOffset)
        return rightOffset.coerceIn(minOffset, maxOffset)
    }

    /**
     * While the viewport is not following the newest bar, shifts it by the appended count
     * so the same bars stay in view; a following viewport is left as is.
     */
    fun afterChange(
        vp: Viewport,
        change: SeriesChange,
    ): Viewport =
        if (change is SeriesChange.Updated && change.appended != 0 && !followsLatest(vp)) {
            // Positions depend on size - rightOffset, so adding the appended count to both leaves
            // every existing bar at the same x. Any non-zero count shifts, including negative
            // ones.
            vp.copy(rightOffset = vp.rightOffset + change.appended)
        } else {
            vp
        }

    /** Offset-only counterpart of [afterChange] for appended bars. */
    fun afterAppend(
        rightOffset: Float,
        appended: Int,
    ): Float =
        if (appended > 0 && !followsLatest(rightOffset)) appended + rightOffset else rightOffset
}
