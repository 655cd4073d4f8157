package com.brinolix.client.core.chart.overlay

/** Иконка в теге. */
enum class TagIcon { DRAG, BELL, LOCK }
