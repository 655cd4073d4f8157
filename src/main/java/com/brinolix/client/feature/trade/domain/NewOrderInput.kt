package com.brinolix.client.feature.trade.domain

/**
 * The surface's mutable inputs. Price / SL / TP are kept as raw text.
 */
public data class NewOrderInput(
    val type: NewOrderType,
    val volumeText: String,
    val priceText: String = "",
    val stopLossText: String = "",
    val takeProfitText: String = "",
    /** Pending order expiration. */
    val expiry: ExpiryChoice = ExpiryChoice.GoodTillCancelled,
)
