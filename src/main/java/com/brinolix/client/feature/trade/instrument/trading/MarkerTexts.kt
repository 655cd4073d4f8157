/*
 * Supplies the localized strings for chart markers: trade open and close labels, results, times
 * and prices.
 */
package com.brinolix.client.feature.trade.instrument.trading

import com.brinolix.client.core.model.OrderSide
import com.brinolix.client.core.model.TradeReason
import java.math.BigDecimal
import java.time.Instant

/** Локализация маркеров графика. */
interface MarkerTexts {
    fun time(time: Instant): String
    fun price(value: BigDecimal, digits: Int): String
    fun opened(side: OrderSide, volume: String, price: String, time: Instant): String
    /**
     * Profit arrives as a raw amount with its currency, while volume and price come already
     * formatted.
     */
    fun closed(positionSide: OrderSide, volume: String, price: String, profit: BigDecimal, currency: String, reason: TradeReason, time: Instant): String
    fun result(profit: BigDecimal, currency: String): String
}
