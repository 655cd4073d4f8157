/*
 * Registers Williams %R as a pane momentum indicator on a -100..0 scale with guide levels at -20
 * and -80; its lookback of length - 1 (13 by default) is the first non-NaN index.
 */
package com.brinolix.client.core.chartmath.indicators

val WilliamsRSpec: IndicatorSpec =
    IndicatorSpec(
        "WILLR",
        IndicatorCategory.MOMENTUM,
        Placement.PANE,
        listOf(IntParam("length", 14, 1, 500)),
        listOf(PlotSpec("wr", PlotKind.LINE, SeriesColor.S3)),
        levels = listOf(-20.0, -80.0),
        fixedRange = -100.0..0.0,
        searchTerms = listOf("willr", "williams", "williams %r", "williams r", "%r", "oscillator", "momentum"),
        warmup = { p -> p.int("length") - 1 },
        calculator = { p -> WilliamsRCalculator(p.int("length")) },
    )
