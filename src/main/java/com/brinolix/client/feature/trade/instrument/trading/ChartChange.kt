package com.brinolix.client.feature.trade.instrument.trading

import java.math.BigDecimal

/**
 * Изменение объекта графика.
 */
internal sealed interface ChartChange {
    /** Цена перетянутой линии ордера. */
    data class OrderPrice(val orderId: String, val price: BigDecimal) : ChartChange

    /** Цена перетянутой линии алерта. */
    data class AlertPrice(val alertId: String, val price: BigDecimal) : ChartChange

    /** Drag PR/SL ордера. [price] может отсутствовать. */
    data class OrderLevel(val orderId: String, val kind: LevelKind, val price: BigDecimal?) :
        ChartChange

    /** Drag PR/SL позиции. [price] может отсутствовать. */
    data class PositionLevel(val positionId: String, val kind: LevelKind, val price: BigDecimal?) :
        ChartChange

    /** Удаление линии алерта. */
    data class AlertDelete(val alertId: String) : ChartChange
}
