package com.brinolix.client.core.chartmath.indicators

/** Commodity Channel Index. */
val CciSpec = IndicatorSpec(
    type = "CCI", category = IndicatorCategory.MOMENTUM,
    placement = Placement.PANE,
    params = listOf(IntParam("length", 20, 1, 500), SourceParam("source", PriceSource.HLC3)),
    plots = listOf(PlotSpec("cci", PlotKind.LINE, SeriesColor.S3)),
    levels = listOf(100.0, -100.0),
    searchTerms = listOf("cci", "commodity channel index", "commodity", "oscillator", "momentum"),
    warmup = { it.int("length") - 1 },
    calculator = { CciCalculator(it.source("source"), it.int("length")) },
)
