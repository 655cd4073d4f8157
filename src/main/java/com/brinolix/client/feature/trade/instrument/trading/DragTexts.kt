/*
 * Supplies the user-facing strings shown while chart lines are dragged. Implementations only
 * compose text from values the caller supplies.
 */
package com.brinolix.client.feature.trade.instrument.trading

import com.brinolix.client.core.model.OrderSide
import com.brinolix.client.core.model.OrderType
import java.math.BigDecimal

/** Тексты подсказок при перетаскивании линий; строковые аргументы уже отформатированы. */
interface DragTexts {
    fun wrongSide(target: DragTarget, bound: String, below: Boolean): String

    fun tooClose(pips: String): String

    /**
     * price and signedMoney are the only members that take raw numbers, so their output can feed
     * the String parameters of the others.
     */
    fun price(value: BigDecimal, digits: Int): String

    fun pips(pips: String): String

    fun pipsAway(pips: String): String

    fun levelAt(kind: LevelKind, price: String): String

    fun orderAt(side: OrderSide, type: OrderType, price: String): String

    fun alertAt(price: String): String

    fun noMarket(): String

    fun signedMoney(amount: BigDecimal, currency: String): String
}
