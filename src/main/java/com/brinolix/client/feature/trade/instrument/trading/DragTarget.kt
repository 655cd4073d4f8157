package com.brinolix.client.feature.trade.instrument.trading

import com.brinolix.client.core.model.OrderSide
import com.brinolix.client.core.model.OrderType
import java.math.BigDecimal

/**
 * Что именно двигает тащимая линия. Из цели выводятся границы ([LineDragRules.bounds]).
 */
sealed interface DragTarget {
    /** SL/TP открытой позиции: границы от цены её закрытия. */
    data class PositionLevel(
        val side: OrderSide,
        val kind: LevelKind,
        val openPrice: BigDecimal,
    ) : DragTarget

    /** SL/TP рыночного уровня: границы от той же цены закрытия, что и у позиции. */
    data class MarketLevel(
        val side: OrderSide,
        val kind: LevelKind,
    ) : DragTarget

    /** SL/TP с границами от зафиксированной цены ([reference]), а не от рынка. */
    data class FixedReferenceLevel(
        val side: OrderSide,
        val kind: LevelKind,
        val reference: BigDecimal,
    ) : DragTarget

    /** Триггер отложенного входа: границы от текущих bid/ask. */
    data class PendingTrigger(val side: OrderSide, val type: OrderType) : DragTarget

    /** Цена алерта: без границ, любая положительная цена допустима. */
    data object Alert : DragTarget
}
