package com.brinolix.client.feature.widgets.format

/** Direção da seta ▲▼ ao lado do preço/variação; FLAT = valor ausente ou parado. */
internal enum class WidgetTrend { UP, DOWN, FLAT }
