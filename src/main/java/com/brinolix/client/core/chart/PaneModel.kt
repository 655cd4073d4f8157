package com.brinolix.client.core.chart

/** Панель чарта. [series] — серии панели, [fixedRange] — фиксированный диапазон или null. */
data class PaneModel(
    val id: String,
    val weight: Float,
    val series: List<SeriesModel>,
    val fixedRange: ClosedFloatingPointRange<Double>?,
    val levels: List<LevelLine>,
    val bands: List<LevelBand> = emptyList(),
)
