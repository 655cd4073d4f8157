package com.brinolix.client.feature.widgets.data

import kotlinx.serialization.Serializable

/** Quote data for a single symbol shown in a widget. */
@Serializable
data class WidgetQuote(
    val symbol: String,
    val bid: Double,
    val digits: Int,
    val changePercent: Double,
    val marketOpen: Boolean,
)
