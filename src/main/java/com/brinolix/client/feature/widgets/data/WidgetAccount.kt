package com.brinolix.client.feature.widgets.data

import kotlinx.serialization.Serializable

/** A widget-sized trading-account snapshot. Money stays stringly typed. */
@Serializable
data class WidgetAccount(
    val id: String,
    val demo: Boolean,
    val currency: String,
    val equity: String,
    val floatingPnl: String,
    val marginLevel: String?,
)
