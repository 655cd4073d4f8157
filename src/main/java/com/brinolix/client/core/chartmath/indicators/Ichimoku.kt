/*
 * Registers Ichimoku as a trend overlay with four period parameters and five line plots, listed in
 * the index order IchimokuCalculator writes them. A cloud fill between spanA and spanB is colored
 * by direction.
 */
package com.brinolix.client.core.chartmath.indicators

/**
 * Warmup is conversion minus one bars, which is 8 with the defaults; the factory passes params in
 * constructor order.
 */
val IchimokuSpec = IndicatorSpec(
    type = "ICHIMOKU",
    category = IndicatorCategory.TREND,
    placement = Placement.OVERLAY,
    params = listOf(
        IntParam("conversion", 9, 1, 500),
        IntParam("base", 26, 1, 500),
        IntParam("spanB", 52, 1, 500),
        IntParam("displacement", 26, 1, 500),
    ),
    plots = listOf(
        PlotSpec("tenkan", PlotKind.LINE, SeriesColor.S1),
        PlotSpec("kijun", PlotKind.LINE, SeriesColor.S8),
        PlotSpec("chikou", PlotKind.LINE, SeriesColor.S6),
        PlotSpec("spanA", PlotKind.LINE, SeriesColor.UP),
        PlotSpec("spanB", PlotKind.LINE, SeriesColor.DOWN),
    ),
    fills = listOf(FillSpec("spanA", "spanB", color = null, alpha = 0.12f, upDown = true)),
    searchTerms = listOf("ichimoku", "ichimoku cloud", "kumo", "cloud", "tenkan", "kijun"),
    warmup = { p -> p.int("conversion") - 1 },
    calculator = { p -> IchimokuCalculator(p.int("conversion"), p.int("base"), p.int("spanB"), p.int("displacement")) },
)
