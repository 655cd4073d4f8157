/*
 * Reads the bar price an indicator is computed from, either one field or an average of several.
 */
package com.brinolix.client.core.chartmath.indicators

import com.brinolix.client.core.chartmath.series.Bars

/** Цена бара, из которой считает индикатор. */
fun PriceSource.valueAt(bars: Bars, index: Int): Double = when (this) {
    PriceSource.OPEN -> bars.open(index)
    PriceSource.HIGH -> bars.high(index)
    PriceSource.LOW -> bars.low(index)
    PriceSource.CLOSE -> bars.close(index)
    PriceSource.HL2 -> (bars.high(index) + bars.low(index)) / 2.0
    // HLC3 example: high 12, low 6 and close 9 give 27/3 = 9.
    PriceSource.HLC3 -> (bars.high(index) + bars.low(index) + bars.close(index)) / 3.0
    PriceSource.OHLC4 -> (bars.open(index) + bars.high(index) + bars.low(index) + bars.close(index)) / 4.0
}
