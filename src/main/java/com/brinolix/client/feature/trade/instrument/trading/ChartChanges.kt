/*
 * The pure rules behind a chart change: which overlay line it moves, the price it sets, the object
 * and drag target it applies to, the price the line had, whether it may still be sent, and the
 * request that sends it. A change is checked against the live objects (gone, trading blocked,
 * moved since it was proposed) and then against the drag rules of its target.
 */
package com.brinolix.client.feature.trade.instrument.trading

import com.brinolix.client.core.model.ModifyOrderRequest
import com.brinolix.client.core.model.ModifyPositionRequest
import com.brinolix.client.core.model.OrderDto
import com.brinolix.client.core.model.OrderSide
import com.brinolix.client.core.model.Patch
import com.brinolix.client.core.model.PriceAlertCondition
import com.brinolix.client.core.model.PriceAlertDto
import com.brinolix.client.core.model.PriceSide
import com.brinolix.client.core.model.UpdatePriceAlertRequest
import com.brinolix.client.feature.trade.domain.InstrumentRules
import com.brinolix.client.feature.trade.domain.MarketPrices
import com.brinolix.client.feature.trade.domain.StopsRules
import com.brinolix.client.feature.trade.domain.toDecimalOrNull
import com.brinolix.client.feature.trade.domain.toPriceString
import java.math.BigDecimal

/**
 * Helpers that map a [ChartChange] to its line, its target and its request.
 */
internal object ChartChanges {

    /** The overlay id of the line [change] moves. */
    fun overlayId(change: ChartChange): String = when (change) {
        is ChartChange.PositionLevel -> OverlayIds.level(change.positionId, change.kind)
        is ChartChange.OrderLevel -> OverlayIds.level(change.orderId, change.kind)
        is ChartChange.OrderPrice -> change.orderId
        is ChartChange.AlertPrice -> OverlayIds.alert(change.alertId)
        is ChartChange.AlertDelete -> OverlayIds.alert(change.alertId)
    }

    /** The price [change] sets; null for a removal. */
    fun newPrice(change: ChartChange): BigDecimal? = when (change) {
        is ChartChange.PositionLevel -> change.price
        is ChartChange.OrderLevel -> change.price
        is ChartChange.OrderPrice -> change.price
        is ChartChange.AlertPrice -> change.price
        is ChartChange.AlertDelete -> null
    }

    /** The change a line dropped at [price] proposes; null for lines that can't be moved. */
    fun fromDrag(ref: OverlayRef, price: BigDecimal): ChartChange? = when (ref) {
        is OverlayRef.PositionLevel -> ChartChange.PositionLevel(ref.positionId, ref.kind, price)
        is OverlayRef.OrderLevel -> ChartChange.OrderLevel(ref.orderId, ref.kind, price)
        is OverlayRef.Order -> ChartChange.OrderPrice(ref.orderId, price)
        is OverlayRef.Alert -> ChartChange.AlertPrice(ref.alertId, price)
        // A position's own line and a history marker stay where they are.
        is OverlayRef.Position, is OverlayRef.Marker -> null
    }

    /**
     * What the moved line is, for its bounds: a position level is measured from the market, an
     * order level from the order's price, an order line from bid/ask. Null when the object is gone.
     */
    fun targetOf(change: ChartChange, objects: ChartObjects): DragTarget? = when (change) {
        is ChartChange.PositionLevel -> objects.position(change.positionId)?.let { p ->
            p.openPrice.toDecimalOrNull()?.let { DragTarget.PositionLevel(p.side, change.kind, it) }
                ?: DragTarget.MarketLevel(p.side, change.kind)
        }
        is ChartChange.OrderLevel -> objects.order(change.orderId)?.let { o ->
            o.price.toDecimalOrNull()?.let { DragTarget.FixedReferenceLevel(o.side, change.kind, it) }
        }
        is ChartChange.OrderPrice -> objects.order(change.orderId)?.let { DragTarget.PendingTrigger(it.side, it.type) }
        is ChartChange.AlertPrice -> objects.alert(change.alertId)?.let { DragTarget.Alert }
        is ChartChange.AlertDelete -> objects.alert(change.alertId)?.let { DragTarget.Alert }
    }

    /** The price the changed line has now; null when it has none or the object is gone. */
    fun currentPrice(change: ChartChange, objects: ChartObjects): BigDecimal? = when (change) {
        is ChartChange.PositionLevel -> objects.position(change.positionId)?.let {
            if (change.kind == LevelKind.STOP_LOSS) it.stopLoss else it.takeProfit
        }.toDecimalOrNull()
        is ChartChange.OrderLevel -> objects.order(change.orderId)?.let {
            if (change.kind == LevelKind.STOP_LOSS) it.stopLoss else it.takeProfit
        }.toDecimalOrNull()
        is ChartChange.OrderPrice -> objects.order(change.orderId)?.price.toDecimalOrNull()
        is ChartChange.AlertPrice -> objects.alert(change.alertId)?.targetPrice.toDecimalOrNull()
        is ChartChange.AlertDelete -> objects.alert(change.alertId)?.targetPrice.toDecimalOrNull()
    }

    /** The price a new level of [side] is measured from: [entryPrice], else the market close price. */
    fun referenceFor(side: OrderSide, entryPrice: BigDecimal?, prices: MarketPrices?): BigDecimal? =
        entryPrice ?: prices?.let { StopsRules.closeReference(side, it.bid, it.ask) }

    /** A fresh [kind] level for [side], the default protection distance away from [reference]. */
    fun defaultLevel(
        side: OrderSide,
        kind: LevelKind,
        reference: BigDecimal,
        rules: InstrumentRules,
        scale: ProtectionScale,
    ): BigDecimal {
        val distance = ProtectionDefaults.distance(rules.minDistance, rules.pipSize, rules.digits, scale)
        // A Buy's stop loss and a Sell's take profit sit below the reference.
        val below = (side == OrderSide.BUY) == (kind == LevelKind.STOP_LOSS)
        return if (below) reference - distance else reference + distance
    }

    /**
     * Whether [change], proposed when its line stood at [base], may be sent now: the object must
     * still exist, trading must be allowed for trade objects, the line must not have moved since,
     * and the new price must pass the drag rules.
     */
    fun check(
        change: ChartChange,
        base: BigDecimal?,
        objects: ChartObjects,
        market: MarketPrices?,
        rules: InstrumentRules,
    ): ChangeCheck {
        val target = targetOf(change, objects) ?: return ChangeCheck.Gone
        val isAlert = change is ChartChange.AlertPrice || change is ChartChange.AlertDelete
        if (!isAlert && !objects.canTrade) return ChangeCheck.TradingBlocked
        val current = currentPrice(change, objects)
        val moved = if (base == null || current == null) base != current else base.compareTo(current) != 0
        if (moved) return ChangeCheck.Changed
        val price = newPrice(change) ?: return ChangeCheck.Ok
        return when (val result = LineDragRules.check(target, price, market, rules)) {
            is DragCheck.Allowed -> ChangeCheck.Ok
            else -> ChangeCheck.Invalid(result)
        }
    }

    /** The request that sets (or, with a null price, removes) one level of a position. */
    fun positionRequest(change: ChartChange.PositionLevel, digits: Int): ModifyPositionRequest {
        val value: Patch<String?> = Patch.Set(change.price?.toPriceString(digits))
        return if (change.kind == LevelKind.STOP_LOSS) {
            ModifyPositionRequest(stopLoss = value)
        } else {
            ModifyPositionRequest(takeProfit = value)
        }
    }

    /** The request that moves [order] or one of its levels; null for a change of another object. */
    fun orderRequest(change: ChartChange, order: OrderDto, digits: Int): ModifyOrderRequest? = when {
        change is ChartChange.OrderPrice && change.orderId == order.id ->
            ModifyOrderRequest(price = Patch.Set(change.price.toPriceString(digits)))
        change is ChartChange.OrderLevel && change.orderId == order.id -> {
            val value: Patch<String?> = Patch.Set(change.price?.toPriceString(digits))
            if (change.kind == LevelKind.STOP_LOSS) ModifyOrderRequest(stopLoss = value) else ModifyOrderRequest(takeProfit = value)
        }
        else -> null
    }

    /**
     * The request that moves [alert] to the new price. With a quote, the condition follows the side
     * of the market the new price lies on, so a line dragged across the price still triggers.
     */
    fun alertRequest(
        change: ChartChange.AlertPrice,
        alert: PriceAlertDto,
        market: MarketPrices?,
        digits: Int,
    ): UpdatePriceAlertRequest {
        val reference = market?.let { if (alert.priceSide == PriceSide.BID) it.bid else it.ask }
        val condition = when {
            reference == null -> alert.condition
            change.price > reference -> PriceAlertCondition.ABOVE
            change.price < reference -> PriceAlertCondition.BELOW
            else -> alert.condition
        }
        return UpdatePriceAlertRequest(
            condition = condition.takeIf { it != alert.condition },
            targetPrice = change.price.toPriceString(digits),
        )
    }
}
