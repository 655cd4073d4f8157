package com.brinolix.client.core.chart.drawing

/** Resolved headline + detail for the measurement readout. */
class MeasureLabel(val first: String, val second: String, val up: Boolean)
