/*
 * Immutable description of one indicator series: its id, legend, plots and fills.
 */
package com.brinolix.client.core.chart

data class SeriesModel(
    val indicatorId: String,
    val legend: String,
    val plots: List<PlotModel>,
    val fills: List<FillModel>,
)
