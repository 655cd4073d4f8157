/*
 * Registers the stochastic oscillator as a pane momentum indicator with %K and %D lines, guide
 * levels at 80 and 20 and a 0–100 scale.
 */
package com.brinolix.client.core.chartmath.indicators

/**
 * Lookback counts the bars before the first %K value: the defaults 14 and 3 give 13 + 2 = 15.
 */
val StochasticSpec: IndicatorSpec =
    IndicatorSpec(
        "STOCH",
        IndicatorCategory.MOMENTUM,
        Placement.PANE,
        listOf(IntParam("k", 14, 1, 500), IntParam("kSmooth", 3, 1, 100), IntParam("d", 3, 1, 100)),
        listOf(PlotSpec("k", PlotKind.LINE, SeriesColor.S1), PlotSpec("d", PlotKind.LINE, SeriesColor.S2)),
        levels = listOf(80.0, 20.0),
        fixedRange = 0.0..100.0,
        searchTerms = listOf("stoch", "stochastic", "stochastic oscillator", "oscillator", "momentum"),
        warmup = { p -> p.int("k") - 1 + p.int("kSmooth") - 1 },
        calculator = { p -> StochasticCalculator(p.int("k"), p.int("kSmooth"), p.int("d")) },
    )
