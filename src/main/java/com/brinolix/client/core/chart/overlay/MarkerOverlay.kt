package com.brinolix.client.core.chart.overlay

/**
 * Historical trade marker at [timeMs] and [price], with a [label] and an
 * optional [detail].
 *
 * [linkKey] is an opaque host-side join key (entry vs exit within one trade).
 * The core never parses it.
 */
data class MarkerOverlay(
    override val id: String,
    val timeMs: Long,
    val price: Double,
    val kind: MarkerKind,
    val label: String,
    val detail: String? = null,
    val linkKey: String? = null,
) : ChartOverlay
