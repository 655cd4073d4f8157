/*
 * Holds an optional price range for pending orders.
 */
package com.brinolix.client.feature.trade.domain

import java.math.BigDecimal

/**
 * Допустимый ценовой диапазон отложенного ордера.
 *
 * Границы необязательные: отсутствующая граница не ограничивает значение в [contains].
 */
data class PriceBounds(val min: BigDecimal?, val max: BigDecimal?) {
    /**
     * Both ends are inclusive, and with both bounds null every value passes.
     */
    fun contains(value: BigDecimal): Boolean = (min == null || value >= min) && (max == null || value <= max)
}
