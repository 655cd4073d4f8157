package com.brinolix.client.core.chart.overlay

/** Impact tier of a [ChartEvent]. */
enum class ChartEventImpact { LOW, MEDIUM, HIGH }
