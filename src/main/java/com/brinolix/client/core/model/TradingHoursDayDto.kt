/*
 * Serializable record of one weekday's trading sessions, with the day given as an integer.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class TradingHoursDayDto(
    val dayOfWeek: Int,
    val sessions: List<TradingSessionWindowDto>,
)
