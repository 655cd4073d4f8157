/*
 * Declares the label formatters for chart overlays, which turn sides, order types, levels, prices,
 * pip distances, alert conditions and money amounts into display strings.
 */
package com.brinolix.client.feature.trade.instrument.trading

import com.brinolix.client.core.model.OrderSide
import com.brinolix.client.core.model.OrderType
import com.brinolix.client.core.model.PriceAlertCondition

import java.math.BigDecimal

/** Labels shown on chart overlays. */
interface OverlayTexts {
    fun side(side: OrderSide): String
    fun orderType(side: OrderSide, type: OrderType): String
    fun volume(lots: String): String
    fun price(value: BigDecimal, digits: Int): String
    fun level(kind: LevelKind): String
    /**
     * Receives the raw price distance and pip size, not a pip count.
     */
    fun pips(distance: BigDecimal, pipSize: BigDecimal): String
    fun alert(condition: PriceAlertCondition, price: String): String
    fun signedMoney(amount: BigDecimal, currency: String): String
    fun pipsAway(pips: String): String
}
