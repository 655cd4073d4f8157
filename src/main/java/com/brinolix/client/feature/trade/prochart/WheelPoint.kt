/*
 * A point of the tool wheel's geometry, in pixels: the clamped wheel centre or an item's offset
 * from it.
 */
package com.brinolix.client.feature.trade.prochart

/** A wheel position, [x] to the right and [y] down, in pixels. */
data class WheelPoint(val x: Float, val y: Float)
