/*
 * Serializable enum of experience bands, declared from NONE up to OVER_3_YEARS, so ordinals follow
 * that order.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
enum class TradingExperience {
    NONE,
    LESS_THAN_1_YEAR,
    ONE_TO_3_YEARS,
    OVER_3_YEARS,
}
