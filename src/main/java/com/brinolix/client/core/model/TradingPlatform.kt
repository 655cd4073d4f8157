/*
 * Serializable trading platform choices, which kotlinx.serialization encodes by each constant's
 * name by default.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
enum class TradingPlatform {
    BUILTIN,
    MT5,
    CTRADER,
    MATCH_TRADER,
}
