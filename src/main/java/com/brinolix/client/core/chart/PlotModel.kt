package com.brinolix.client.core.chart

import com.brinolix.client.core.chartmath.drawing.LineDash
import com.brinolix.client.core.chartmath.indicators.HistogramColors
import com.brinolix.client.core.chartmath.indicators.IndicatorBuffers
import com.brinolix.client.core.chartmath.indicators.PlotKind
import com.brinolix.client.core.chartmath.indicators.SeriesColor

/** Одна линия/контур/гистограмма/баллы: чьи данные и какой именно buffer отрисовать. */
data class PlotModel(
    val key: String,
    val source: IndicatorBuffers,
    val plotIndex: Int,
    val shift: Int,
    val kind: PlotKind,
    val histogramColors: HistogramColors = HistogramColors.FIXED,
    val color: SeriesColor,
    val widthDp: Float,
    val dash: LineDash = LineDash.SOLID,
    val visible: Boolean,
)
