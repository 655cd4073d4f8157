package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/**
 * Социальная статистика по инструменту — соотношение buy/sell трейдеров.
 */
@Serializable
data class SentimentDto(
    val symbol: String,
    val buyPercent: Int?,
    val sellPercent: Int?,
    val sufficient: Boolean,
    val updatedAt: Long,
)
