/*
 * Compile-time constants setting the candle count ceiling, 1000, and the default, 300.
 */
package com.brinolix.client.core.model

object CandleLimits {
    const val MAX_LIMIT: Int = 1000
    const val DEFAULT_LIMIT: Int = 300
}
