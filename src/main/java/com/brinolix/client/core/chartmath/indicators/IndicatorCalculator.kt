/*
 * Contract for indicator math: compute writes values from a starting bar into buffers, and
 * forwardBars reports how far writes go past the last bar.
 */
package com.brinolix.client.core.chartmath.indicators

import com.brinolix.client.core.chartmath.series.Bars

/** Калькулятор индикатора: считает значения начиная с бара [from] в буферы [out]. */
interface IndicatorCalculator {
    fun compute(bars: Bars, from: Int, out: IndicatorBuffers)

    /** На сколько баров вперёд за последний бар пишет индикатор. */
    val forwardBars: Int
}
