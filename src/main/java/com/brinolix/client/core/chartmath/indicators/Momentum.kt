/*
 * Registers momentum in its own pane with a zero reference line, using length and source from the
 * parameters.
 */
package com.brinolix.client.core.chartmath.indicators

/**
 * Warmup is length rather than length - 1, because the first value needs a bar that lies length
 * bars back.
 */
val MomentumSpec =
    IndicatorSpec(
        type = "MOM",
        category = IndicatorCategory.MOMENTUM,
        placement = Placement.PANE,
        params = listOf(IntParam("length", 10, 1, 500), SourceParam("source", PriceSource.CLOSE)),
        plots = listOf(PlotSpec("mom", PlotKind.LINE, SeriesColor.S1)),
        levels = listOf(0.0),
        searchTerms = listOf("mom", "momentum", "rate of change", "oscillator"),
        warmup = { p -> p.int("length") },
        calculator = { p -> MomentumCalculator(p.source("source"), p.int("length")) },
    )
