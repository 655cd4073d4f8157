package com.brinolix.client.core.chart.overlay

/**
 * One tag shown on a price line.
 */
data class LineTag(
    val text: String,
    /** Optional secondary text. */
    val secondary: String? = null,
    val tone: TagTone = TagTone.NEUTRAL,
    /** Optional leading icon. */
    val icon: TagIcon? = null,
)
