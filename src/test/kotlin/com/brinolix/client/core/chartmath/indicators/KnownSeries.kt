/*
 * The known series the indicator tests compute on: twelve hourly bars of one trading day that
 * rise, dip (the Parabolic SAR turns down and back up) and recover, and a config helper.
 */
package com.brinolix.client.core.chartmath.indicators

import com.brinolix.client.core.chartmath.series.Bar
import com.brinolix.client.core.chartmath.series.BarSeries
import com.brinolix.client.core.chartmath.time.CandleClock
import com.brinolix.client.core.model.Timeframe

object KnownSeries {
    /** 2023-11-14 22:00 UTC, the start of a trading day. */
    private const val T0 = 1_699_999_200_000L
    private const val HOUR = 3_600_000L

    private val open = doubleArrayOf(10.0, 10.5, 11.5, 12.0, 11.0, 10.2, 10.6, 11.6, 12.1, 12.8, 12.4, 11.8)
    private val high = doubleArrayOf(11.0, 12.0, 12.5, 12.2, 11.5, 10.8, 11.8, 12.4, 13.0, 13.1, 12.6, 12.3)
    private val low = doubleArrayOf(9.0, 10.0, 11.0, 10.8, 10.0, 9.0, 10.4, 11.2, 11.9, 12.2, 11.6, 11.5)
    private val close = doubleArrayOf(10.5, 11.5, 12.0, 11.0, 10.2, 10.6, 11.6, 12.1, 12.8, 12.4, 11.8, 12.2)
    private val volume = doubleArrayOf(100.0, 120.0, 90.0, 150.0, 130.0, 110.0, 140.0, 160.0, 170.0, 100.0, 120.0, 130.0)

    /** The first [count] bars. */
    fun bars(count: Int = close.size): List<Bar> =
        (0 until count).map { Bar(T0 + it * HOUR, open[it], high[it], low[it], close[it], volume[it]) }

    fun series(count: Int = close.size) = BarSeries(CandleClock(Timeframe.H1)).apply { replaceAll(bars(count)) }

    /** A visible config of [type] with integer [ints] and decimal [decimals] parameters. */
    fun config(id: String, type: String, ints: Map<String, Int> = emptyMap(), decimals: Map<String, Double> = emptyMap()) =
        IndicatorConfig(
            id, type,
            ints.mapValues { ParamValue.IntValue(it.value) } + decimals.mapValues { ParamValue.DecimalValue(it.value) },
            IndicatorStyle(emptyMap(), emptyList()),
        )
}
