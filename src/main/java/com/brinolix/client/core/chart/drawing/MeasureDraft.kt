package com.brinolix.client.core.chart.drawing

import com.brinolix.client.core.chartmath.drawing.Anchor

/** An in-progress ruler measurement: start anchor, optional end, completion flag and readout label. */
class MeasureDraft(val start: Anchor, val end: Anchor?, val done: Boolean, val label: MeasureLabel?)
