package com.brinolix.client.core.chartmath.viewport

/**
 * Horizontal view state: how wide a bar is and where the right edge's anchor point goes.
 * No absolute bar indices are stored.
 *
 * @property barSpacingPx width of one bar slot in pixels.
 * @property rightOffset fractional bar offset anchored to the right edge of the plot area, measured
 *   from the end: 0.0 means the viewport's right edge sits exactly on the right edge
 *   of the most recent bar; negative values leave empty space to the right of the last bar.
 */
data class Viewport(
    val barSpacingPx: Float,
    val rightOffset: Float,
)
