package com.brinolix.client.core.chart

/** Горизонтальный уровень на значении [value]; [dashed] — рисовать пунктиром. */
data class LevelLine(val value: Double, val dashed: Boolean = true)
