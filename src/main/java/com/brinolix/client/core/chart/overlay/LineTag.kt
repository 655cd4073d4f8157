package com.brinolix.client.core.chart.overlay

/**
 * One tag shown on a price line.
 */
data class LineTag(
    val label: String,
    /** Optional secondary text, such as the line's value. */
    val value: String? = null,
    val tone: TagTone = TagTone.NEUTRAL,
    /** Optional leading icon. */
    val icon: TagIcon? = null,
)
