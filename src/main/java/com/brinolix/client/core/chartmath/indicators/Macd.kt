/*
 * Registers MACD in its own pane with a histogram coloured by sign and slope, plus macd and signal
 * lines. The plot order hist, macd, signal matches the calculator's plot indices 0 to 2.
 */
package com.brinolix.client.core.chartmath.indicators

/**
 * Warmup adds the signal lookback to the longer average's, so the defaults 12, 26 and 9 give 25 +
 * 8 = 33 bars.
 */
val MacdSpec =
    IndicatorSpec(
        type = "MACD",
        category = IndicatorCategory.MOMENTUM,
        placement = Placement.PANE,
        params =
            listOf(
                IntParam("fast", 12, 1, 500),
                IntParam("slow", 26, 1, 500),
                IntParam("signal", 9, 1, 500),
                SourceParam("source", PriceSource.CLOSE),
            ),
        plots =
            listOf(
                PlotSpec(
                    "hist",
                    PlotKind.HISTOGRAM,
                    SeriesColor.S6,
                    histogramColors = HistogramColors.SIGN_AND_SLOPE,
                ),
                PlotSpec("macd", PlotKind.LINE, SeriesColor.S1),
                PlotSpec("signal", PlotKind.LINE, SeriesColor.S2),
            ),
        searchTerms = listOf("macd", "moving average convergence divergence", "convergence", "divergence", "momentum"),
        warmup = { p -> (maxOf(p.int("fast"), p.int("slow")) - 1) + (p.int("signal") - 1) },
        calculator = { p -> MacdCalculator(p.source("source"), p.int("fast"), p.int("slow"), p.int("signal")) },
    )
