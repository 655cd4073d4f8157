/*
 * Registers Keltner Channels as a price overlay with three lines and a faint fill between the
 * bands, building the calculator from length, mult, atrLength and MA type.
 */
package com.brinolix.client.core.chartmath.indicators

/**
 * Warmup is the longer of the two lookbacks minus one, so the defaults 20 and 10 give 19 bars.
 */
val KeltnerChannelsSpec =
    IndicatorSpec(
        type = "KC",
        category = IndicatorCategory.VOLATILITY,
        placement = Placement.OVERLAY,
        params =
            listOf(
                IntParam("length", 20, 1, 500),
                DecimalParam("mult", 2.0, 0.1, 10.0, 0.1),
                IntParam("atrLength", 10, 1, 500),
                MaTypeParam("maType", MaType.EMA),
            ),
        plots =
            listOf(
                PlotSpec("basis", PlotKind.LINE, SeriesColor.S6),
                PlotSpec("upper", PlotKind.LINE, SeriesColor.S7),
                PlotSpec("lower", PlotKind.LINE, SeriesColor.S7),
            ),
        fills = listOf(FillSpec("upper", "lower", SeriesColor.S7, alpha = 0.06f)),
        searchTerms = listOf("kc", "keltner", "keltner channels", "channel", "volatility"),
        warmup = { p -> maxOf(p.int("length"), p.int("atrLength")) - 1 },
        calculator = { p ->
            KeltnerChannelsCalculator(p.int("length"), p.decimal("mult"), p.int("atrLength"), p.maType("maType"))
        },
    )
