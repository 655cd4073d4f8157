package com.brinolix.client.feature.trade.instrument

import com.brinolix.client.core.model.OrderSide

/**
 * A proposed new open that exceeds the user's configured default volume and therefore asks for
 * confirmation. [volume] is the raw volume string and [defaultVolume] is the configured default
 * it exceeds.
 */
data class AboveDefaultAsk(
    val side: OrderSide,
    val volume: String,
    val defaultVolume: String,
)
