/*
 * Holds one OHLCV bar as a value: its period's start time in epoch milliseconds and its open,
 * high, low, close and volume. Bars are the unit BarSeries loads, merges and hands out one at a
 * time; inside the series they live column-packed.
 */
package com.brinolix.client.core.chartmath.series

/** One OHLCV bar; [time] is the start of its period in epoch milliseconds. */
data class Bar(
    val time: Long,
    val open: Double,
    val high: Double,
    val low: Double,
    val close: Double,
    val volume: Double,
)
