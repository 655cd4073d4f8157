package com.brinolix.client.feature.trade.domain

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Chart "+" behavior:
 *  - [choices] picks which two order types the menu offers from the clicked
 *    price vs the live quote;
 *  - [priceText] formats a price to a fixed number of digits.
 */
object ChartPlusRules {

    /**
     * The two order choices, compared against the unrounded click price.
     * Strictly below the ask → buy limit, else buy stop; strictly above the
     * bid → sell limit, else sell stop.
     */
    fun choices(price: Double, bid: Double, ask: Double): List<NewOrderType> = listOf(
        if (price < ask) NewOrderType.BUY_LIMIT else NewOrderType.BUY_STOP,
        if (price > bid) NewOrderType.SELL_LIMIT else NewOrderType.SELL_STOP,
    )

    /** Plain string rounded half-up to [digits] (at least 0), no grouping. */
    fun priceText(price: Double, digits: Int): String =
        BigDecimal.valueOf(price).setScale(digits.coerceAtLeast(0), RoundingMode.HALF_UP).toPlainString()
}
