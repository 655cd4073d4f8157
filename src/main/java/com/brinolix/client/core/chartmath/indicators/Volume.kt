package com.brinolix.client.core.chartmath.indicators

/** Stable indicator type id for the pane Volume histogram. */
const val VOLUME_INDICATOR_TYPE: String = "VOLUME"

/**
 * The pane Volume histogram. Bars are colored by [HistogramColors.BAR_DIRECTION]; the optional
 * moving average is over the same volume series. A non-positive `maLength` disables the MA.
 */
val VolumeSpec: IndicatorSpec =
    IndicatorSpec(
        VOLUME_INDICATOR_TYPE,
        IndicatorCategory.VOLUME,
        Placement.PANE,
        listOf(IntParam("maLength", 20, 0, 500)),
        listOf(
            PlotSpec("volume", PlotKind.HISTOGRAM, SeriesColor.S6, histogramColors = HistogramColors.BAR_DIRECTION),
            PlotSpec("ma", PlotKind.LINE, SeriesColor.S6),
        ),
        searchTerms = listOf("volume", "vol", "tick volume", "ticks"),
        warmup = { 0 },
        calculator = { p -> VolumeCalculator(p.int("maLength")) },
    )
