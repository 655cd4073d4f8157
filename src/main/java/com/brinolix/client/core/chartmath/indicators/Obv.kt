/*
 * Registers on-balance volume, which takes no parameters, in its own pane. Warmup is 0 because bar
 * 0 already yields a defined 0.
 */
package com.brinolix.client.core.chartmath.indicators

val ObvSpec =
    IndicatorSpec(
        type = "OBV",
        category = IndicatorCategory.VOLUME,
        placement = Placement.PANE,
        params = emptyList(),
        plots = listOf(PlotSpec("obv", PlotKind.LINE, SeriesColor.S7)),
        searchTerms = listOf("obv", "on balance volume", "on-balance volume", "volume"),
        warmup = { 0 },
        calculator = { ObvCalculator() },
    )
