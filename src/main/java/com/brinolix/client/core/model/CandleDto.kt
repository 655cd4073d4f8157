/*
 * Serializable price bar: its open time in epoch milliseconds with open, high, low, close and
 * volume.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class CandleDto(
    val time: Long,
    val open: Double,
    val high: Double,
    val low: Double,
    val close: Double,
    val volume: Double,
)
