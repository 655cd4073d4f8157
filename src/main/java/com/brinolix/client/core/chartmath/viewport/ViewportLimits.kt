/*
 * Bounds that ViewportMath clamping enforces: a bar-spacing range for zoom, and how far panning
 * may reach either way.
 */
package com.brinolix.client.core.chartmath.viewport

data class ViewportLimits(
    val minSpacingPx: Float,
    val maxSpacingPx: Float,
    /** Bars that stay on screen when scrolled furthest into history. */
    val minBarsOnScreen: Int = 5,
    /** Largest share of the pane that may stay empty to the right of the last bar. */
    val maxEmptyShare: Float = 0.5f,
)
