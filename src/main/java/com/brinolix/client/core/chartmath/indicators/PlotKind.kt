package com.brinolix.client.core.chartmath.indicators

/** How a plotted series is drawn. */
enum class PlotKind { LINE, HISTOGRAM, DOTS, STEP }
