/*
 * Wraps ChartPriceFormat's signed char-array formatter so callers get a String back.
 */
package com.brinolix.client.core.chart.drawing

import com.brinolix.client.core.chartmath.format.ChartPriceFormat

internal fun ChartPriceFormat.formatSigned(value: Double, digits: Int): String {
    val out = CharArray(48)
    val length = formatSignedInto(value, digits, out, 0)
    return String(out, 0, length)
}
