package com.brinolix.client.core.chart

import com.brinolix.client.core.chart.overlay.TagTone

/**
 * A chip label: a primary text, an optional secondary text and the [TagTone] it is painted with.
 */
data class ChipText(val primary: String, val secondary: String?, val tone: TagTone)
