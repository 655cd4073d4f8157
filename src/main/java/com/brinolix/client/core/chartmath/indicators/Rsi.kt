package com.brinolix.client.core.chartmath.indicators

/** RSI (Wilder); a bounded oscillator in its own lower pane. */
val RsiSpec: IndicatorSpec = IndicatorSpec(
    type = "RSI",
    category = IndicatorCategory.MOMENTUM,
    placement = Placement.PANE,
    params = listOf(IntParam("length", 14, 1, 500), SourceParam("source", PriceSource.CLOSE)),
    plots = listOf(PlotSpec("rsi", PlotKind.LINE, SeriesColor.S5)),
    levels = listOf(70.0, 50.0, 30.0),
    fixedRange = 0.0..100.0,
    searchTerms = listOf("rsi", "relative strength", "relative strength index", "oscillator", "momentum"),
    warmup = { p -> p.int("length") },
    calculator = { p -> RsiCalculator(p.source("source"), p.int("length")) }
)
