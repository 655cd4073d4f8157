/*
 * Defines the SMA, EMA and WMA overlays through one shared builder, so they differ only in
 * averaging type, line colour and search terms.
 */
package com.brinolix.client.core.chartmath.indicators

val SmaSpec =
    movingAverageSpec(
        MaType.SMA,
        SeriesColor.S1,
        listOf("sma", "ma", "simple moving average", "moving average", "average"),
    )

val EmaSpec =
    movingAverageSpec(
        MaType.EMA,
        SeriesColor.S2,
        listOf("ema", "exponential moving average", "moving average", "average"),
    )

val WmaSpec =
    movingAverageSpec(
        MaType.WMA,
        SeriesColor.S3,
        listOf("wma", "weighted moving average", "moving average", "average"),
    )

/**
 * The id is the enum name, for example "EMA". Warmup is length - 1, so the default 20 gives 19
 * bars.
 */
private fun movingAverageSpec(
    type: MaType,
    color: SeriesColor,
    searchTerms: List<String>,
) = IndicatorSpec(
    type = type.name,
    category = IndicatorCategory.TREND,
    placement = Placement.OVERLAY,
    params = listOf(IntParam("length", 20, 1, 500), SourceParam("source", PriceSource.CLOSE)),
    plots = listOf(PlotSpec("ma", PlotKind.LINE, color)),
    searchTerms = searchTerms,
    warmup = { p -> p.int("length") - 1 },
    calculator = { p -> MovingAverageCalculator(type, p.source("source"), p.int("length")) },
)
