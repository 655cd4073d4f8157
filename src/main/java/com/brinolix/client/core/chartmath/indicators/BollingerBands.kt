/*
 * Registers Bollinger Bands as a price overlay. The defaults are length 20, a multiplier of 2.0
 * adjustable in 0.1 steps from 0.1 to 10, a close source and an SMA basis. A fill shades the area
 * between the upper and lower lines, and warmup is length minus one.
 */
package com.brinolix.client.core.chartmath.indicators

val BollingerBandsSpec = IndicatorSpec(
    type = "BB", category = IndicatorCategory.VOLATILITY,
    placement = Placement.OVERLAY,
    params = listOf(
        IntParam("length", 20, 1, 500),
        DecimalParam("mult", 2.0, 0.1, 10.0, 0.1),
        SourceParam("source", PriceSource.CLOSE),
        MaTypeParam("maType", MaType.SMA),
    ),
    plots = listOf(
        PlotSpec("basis", PlotKind.LINE, SeriesColor.S6),
        PlotSpec("upper", PlotKind.LINE, SeriesColor.S1),
        PlotSpec("lower", PlotKind.LINE, SeriesColor.S1),
    ),
    fills = listOf(FillSpec("upper", "lower", SeriesColor.S1, 0.08f)),
    searchTerms = listOf("bb", "bollinger", "bollinger bands", "bands", "volatility"),
    warmup = { it.int("length") - 1 },
    calculator = { BollingerBandsCalculator(
        it.source("source"), it.int("length"), it.decimal("mult"), it.maType("maType")) },
)
