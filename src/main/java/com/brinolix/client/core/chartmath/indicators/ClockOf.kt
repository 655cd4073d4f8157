package com.brinolix.client.core.chartmath.indicators

import com.brinolix.client.core.chartmath.series.BarSeries
import com.brinolix.client.core.chartmath.series.Bars
import com.brinolix.client.core.chartmath.series.BarsSnapshot
import com.brinolix.client.core.chartmath.time.CandleClock

/**
 * The [CandleClock] of a read-only [Bars], or `null` when there is none.
 * Transparent wrappers ([ShiftedBars]) delegate to their base instead of
 * hiding the clock.
 */
fun clockOf(bars: Bars): CandleClock? = when (bars) {
    is BarSeries -> bars.clock
    is BarsSnapshot -> bars.clock
    is ShiftedBars -> clockOf(bars.base)
    else -> null
}
