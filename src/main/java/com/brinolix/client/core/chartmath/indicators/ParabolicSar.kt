/*
 * Registers the Parabolic SAR as a trend overlay drawn as dots. Its start, increment and max
 * decimals are passed in that order to the calculator the factory builds.
 */
package com.brinolix.client.core.chartmath.indicators

/**
 * Warmup is one bar whatever the parameter values are.
 */
val ParabolicSarSpec: IndicatorSpec = IndicatorSpec(
    type = "PSAR",
    category = IndicatorCategory.TREND,
    placement = Placement.OVERLAY,
    params = listOf(
        DecimalParam("start", 0.02, 0.001, 1.0, 0.001),
        DecimalParam("increment", 0.02, 0.001, 1.0, 0.001),
        DecimalParam("max", 0.2, 0.01, 1.0, 0.01)
    ),
    plots = listOf(PlotSpec("sar", PlotKind.DOTS, SeriesColor.S4, widthDp = 3f)),
    searchTerms = listOf("psar", "sar", "parabolic", "parabolic sar", "stop and reverse"),
    warmup = { 1 },
    calculator = { p ->
        ParabolicSarCalculator(p.decimal("start"), p.decimal("increment"), p.decimal("max"))
    }
)
