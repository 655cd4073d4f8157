/*
 * Keys each chart overlay by the kind of object it is attached to and that object's id, with
 * data-class equality so equal refs match.
 */
package com.brinolix.client.feature.trade.instrument.trading

/** Identifies what an overlay is attached to. */
sealed interface OverlayRef {
    data class Position(val positionId: String) : OverlayRef
    data class Order(val orderId: String) : OverlayRef
    data class Alert(val alertId: String) : OverlayRef
    data class Marker(val dealId: String) : OverlayRef
    data class PositionLevel(val positionId: String, val kind: LevelKind) : OverlayRef
    data class OrderLevel(val orderId: String, val kind: LevelKind) : OverlayRef
}
