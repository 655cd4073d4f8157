/*
 * Holds the chart's display settings as one immutable value: switches for the ask line, countdown,
 * grid, session breaks and legend, together with the price-scale transform, inversion, zone mode,
 * baseline, legend offsets and styling choices. Every field has a default, so DisplayOptions()
 * yields the full default set.
 */
package com.brinolix.client.core.chart

import com.brinolix.client.core.chartmath.scale.PriceTransform

/**
 * Because this is a data class with only val properties, a setting is changed by building a new
 * instance with copy(...), and equals compares every field. Named arguments keep callers stable,
 * since inserting a property changes the positional order.
 */
data class DisplayOptions(
    val askLine: Boolean = true,
    val countdown: Boolean = true,
    val grid: Boolean = true,
    val sessionBreaks: Boolean = true,
    val legend: Boolean = true,
    /** Show indicator values in the price scale. */
    val indicatorValuesOnScale: Boolean = true,
    /** Strip the price scale down to just the price. Off by default. */
    val scalePriceOnly: Boolean = false,
    val transform: PriceTransform = PriceTransform.LINEAR,
    val inverted: Boolean = false,
    val zone: ChartZoneMode = ChartZoneMode.LOCAL,
    val baseline: BaselineMode = BaselineMode.PREVIOUS_CLOSE,
    val debugFrameStats: Boolean = false,
    /** Trading on the chart is hidden. */
    val tradingHidden: Boolean = false,
    /** How far down (dp) the legend lines are shifted. */
    val legendTopDp: Float = 0f,
    /** Horizontal offset (dp) of the legends, measured from the default start
     *  (left) edge. One shared value for every legend line. */
    val legendStartDp: Float = 0f,
    /** How the reference grid is drawn. */
    val gridStyle: GridStyle = GridStyle.LINES,
    /** CRT look for the terminal skin. Opt-in. */
    val terminalLook: Boolean = false,
    /** Collapse the bar legend to the single crosshaired bar while the
     *  crosshair is on. */
    val legendOnCrosshair: Boolean = false,
    /** Where candle / bar colors come from; the theme by default. */
    val candleColors: CandleColors = CandleColors.THEME,
    /** How the analysis markers are drawn. BAR is the default. */
    val markerStyle: MarkerStyle = MarkerStyle.BAR,
)
