package com.brinolix.client.core.chart.render

/** Вид пейна. */
enum class PaneKind { MAIN, VOLUME, INDICATOR }
