package com.brinolix.client.core.chartmath.indicators

/**
 * Заливка между двумя плотами ([upper]/[lower] — ключи плотов спеки).
 *
 * • [color] — цвет заливки, может быть `null`.
 * • [alpha] — полупрозрачность заливки.
 */
data class FillSpec(
    val upper: String,
    val lower: String,
    val color: SeriesColor?,
    val alpha: Float,
    /** Флаг раскраски заливки по направлению; по умолчанию выключен. */
    val upDown: Boolean = false,
)
