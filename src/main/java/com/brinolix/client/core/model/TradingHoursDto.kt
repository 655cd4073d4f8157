/*
 * Serializable trading schedule that combines a timezone string, per-weekday sessions and market
 * holiday entries.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class TradingHoursDto(
    val timezone: String,
    val days: List<TradingHoursDayDto>,
    val holidays: List<MarketHolidayDto>,
)
