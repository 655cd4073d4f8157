/*
 * Registers the session VWAP as a price overlay with dashed upper and lower bands, all in one
 * colour. It takes an HLC3-by-default source and a band multiplier from 0 to 10 in steps of 0.1,
 * where 0 turns the bands off.
 */
package com.brinolix.client.core.chartmath.indicators

import com.brinolix.client.core.chartmath.drawing.LineDash

val VwapSpec: IndicatorSpec =
    IndicatorSpec(
        "VWAP",
        IndicatorCategory.VOLUME,
        Placement.OVERLAY,
        listOf<ParamSpec>(
            SourceParam("source", PriceSource.HLC3),
            DecimalParam("mult", 1.0, 0.0, 10.0, 0.1),
        ),
        listOf(
            PlotSpec("vwap", PlotKind.LINE, SeriesColor.S5),
            PlotSpec("upper", PlotKind.LINE, SeriesColor.S5, dash = LineDash.DASHED),
            PlotSpec("lower", PlotKind.LINE, SeriesColor.S5, dash = LineDash.DASHED),
        ),
        searchTerms = listOf("vwap", "volume weighted average price", "volume weighted", "average price", "volume"),
        // VWAP is cumulative (anchored), not windowed.
        warmup = { 0 },
        calculator = { p -> VwapCalculator(p.source("source"), p.decimal("mult")) },
    )
