/*
 * Immutable serializable record for one tradable instrument in a list, carrying its display text,
 * currencies, price precision, trade mode and sort position.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/**
 * Because no property has a default, decoding with default Json settings fails if any key is
 * missing, though the nullable ones accept null.
 */
@Serializable
data class InstrumentListItemDto(
    val id: String,
    val symbol: String,
    val displayName: String,
    val description: String,
    val category: InstrumentCategory,
    val country: String?,
    val baseCurrency: String?,
    val quoteCurrency: String,
    val digits: Int,
    val logoUrl: String?,
    val isPopular: Boolean,
    val tags: List<String>,
    val tradeMode: TradeMode,
    val sortOrder: Int
)
