/*
 * Serializable holiday with an id, a date kept as text, a name and its session windows.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class MarketHolidayDto(
    val id: String,
    val date: String,
    val name: String,
    val sessions: List<TradingSessionWindowDto>
)
