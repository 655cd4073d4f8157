/*
 * Registers ADX as a trend indicator in its own pane, with two lengths from 1 to 500 and a
 * reference line at 25. Warmup adds both lengths minus one, giving 27 bars at the defaults,
 * because DX smoothing follows DI smoothing.
 */
package com.brinolix.client.core.chartmath.indicators

val AdxSpec = IndicatorSpec(
    type = "ADX", category = IndicatorCategory.TREND,
    placement = Placement.PANE,
    params = listOf(IntParam("diLength", 14, 1, 500), IntParam("adxSmoothing", 14, 1, 500)),
    plots = listOf(
        PlotSpec("adx", PlotKind.LINE, SeriesColor.S5), PlotSpec("plusDi", PlotKind.LINE, SeriesColor.UP),
        PlotSpec("minusDi", PlotKind.LINE, SeriesColor.DOWN),
    ),
    levels = listOf(25.0),
    searchTerms = listOf("adx", "dmi", "directional movement", "average directional index",
        "di", "trend strength"),
    warmup = { it.int("diLength") + it.int("adxSmoothing") - 1 },
    calculator = { AdxCalculator(it.int("diLength"), it.int("adxSmoothing")) },
)
