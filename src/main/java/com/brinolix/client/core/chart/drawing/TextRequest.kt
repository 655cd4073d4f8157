package com.brinolix.client.core.chart.drawing

import com.brinolix.client.core.chartmath.drawing.Anchor

/** A text drawing's creation anchor or the drawing being edited, with seeded text. */
class TextRequest(val anchor: Anchor?, val editId: String?, val initial: String)
