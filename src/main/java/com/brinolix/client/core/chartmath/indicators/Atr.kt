/*
 * Registers ATR as a volatility pane indicator with one length from 1 to 500, default 14, so the
 * first 13 bars count as warmup at the defaults.
 */
package com.brinolix.client.core.chartmath.indicators

val AtrSpec = IndicatorSpec(
    type = "ATR", category = IndicatorCategory.VOLATILITY,
    placement = Placement.PANE,
    params = listOf(IntParam("length", 14, 1, 500)),
    plots = listOf(PlotSpec("atr", PlotKind.LINE, SeriesColor.S8)),
    searchTerms = listOf("atr", "average true range", "true range", "volatility"),
    warmup = { it.int("length") - 1 },
    calculator = { AtrCalculator(it.int("length")) },
)
