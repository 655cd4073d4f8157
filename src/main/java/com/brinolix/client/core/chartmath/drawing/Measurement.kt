/*
 * Holds one two-point measurement; up treats a zero price change as upward.
 */
package com.brinolix.client.core.chartmath.drawing

data class Measurement(
    val deltaPrice: Double,
    val percent: Double,
    val pips: Double,
    val bars: Int,
    val durationMs: Long,
    val points: Long = 0L,
) {
    val up: Boolean get() = deltaPrice >= 0.0
}
