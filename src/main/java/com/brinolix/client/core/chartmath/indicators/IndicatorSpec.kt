package com.brinolix.client.core.chartmath.indicators

/**
 * Everything the chart needs to treat one indicator type generically: [params] for editing,
 * [plots]/[fills]/[levels]/[fixedRange] for rendering, [searchTerms] for the picker, and
 * [warmup]/[calculator] for computing. An [IndicatorRegistry] entry.
 */
data class IndicatorSpec(
    val type: String,
    val category: IndicatorCategory,
    val placement: Placement,
    val params: List<ParamSpec>,
    val plots: List<PlotSpec>,
    /** Bands tinted between two plots. */
    val fills: List<FillSpec> = emptyList(),
    /** Reference levels drawn across the pane. */
    val levels: List<Double> = emptyList(),
    /** A pane's fixed y-domain. Null for auto-scaling. */
    val fixedRange: ClosedFloatingPointRange<Double>? = null,
    /** Extra queries the picker matches beyond [type]. */
    val searchTerms: List<String>,
    /** Bars needed before the first defined value. */
    val warmup: (IndicatorParams) -> Int,
    /** Builds the calculator for one resolved param map. */
    val calculator: (IndicatorParams) -> IndicatorCalculator,
)
