package com.brinolix.client.core.chart.overlay

/**
 * A single dated event rendered as a marker over the chart. [timeMs] drives the x placement;
 * [title] and [lines] are the display strings.
 */
@androidx.compose.runtime.Immutable
data class ChartEvent(
    val id: String,
    val timeMs: Long,
    val impact: ChartEventImpact,
    val title: String,
    val lines: List<String>,
)
