/*
 * Serializable trading window within one day, as `HH:mm` open and close times.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class TradingSessionWindowDto(
    val open: String,
    val close: String,
)
