/*
 * Holds one date's trades with their time zone, currency, summary bucket and truncation flag.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class PerformanceDayTradesDto(
    val date: String,
    val timeZone: String,
    val currency: String,
    val trades: List<PerformanceTradeDto>,
    val summary: PerformanceBucketDto,
    val truncated: Boolean,
)
