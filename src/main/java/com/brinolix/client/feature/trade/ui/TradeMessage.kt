/*
 * Turns trade-service results into presentation values that carry no Android types. Domain
 * responses from the repositories go through the companion's `of` overloads, and each becomes
 * exactly one [TradeMessage] variant. Prices and profits stay raw decimal strings, paired with the
 * `digits` or `currency` needed to format them later. Failures are always one [TradeError],
 * wrapped in [Failed] or given as the optional reason in [PositionsClosed]. The overloads are pure
 * mappings, so they keep no state and can be called in any order.
 *
 * Turns every trade message variant into user-facing text by picking a string resource and
 * formatting its arguments with TradeFormat, while failures defer to the error's own describe.
 * Filled orders are always labelled with the side's market order type, and placed orders use their
 * own type. A filled order with no position number shows a dash in its place. The when is
 * exhaustive, so adding a variant requires adding a branch here.
 */
package com.brinolix.client.feature.trade.ui

import android.content.res.Resources
import com.brinolix.client.core.model.AccountType
import com.brinolix.client.core.model.ClosePositionResponse
import com.brinolix.client.core.model.OrderSide
import com.brinolix.client.core.model.OrderStatus
import com.brinolix.client.core.model.OrderType
import com.brinolix.client.core.model.PlaceOrderResponse
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.data.TradeError
import com.brinolix.client.feature.trade.format.TradeFormat

/**
 * A presentation value describing a trade-service outcome.
 *
 * The repositories return domain models (*what happened*) and the typed [TradeError]
 * (*why it failed*); the companion mappers turn them into these values, which carry
 * no Android types. Failures stay one typed [TradeError].
 *
 * Numbers (price, profit) are carried as the raw server decimal strings plus the
 * `digits` / `currency` to format with — never a binary float.
 */
sealed interface TradeMessage {
    /** A client-type account was opened. */
    data class AccountCreated(val type: AccountType, val number: Long) : TradeMessage

    /** A demo account was replenished. */
    data object DemoToppedUp : TradeMessage

    /** A leverage ceiling was changed on [accountNumber]. */
    data class LeverageChanged(val accountNumber: Long, val leverage: Int) : TradeMessage

    /** A market order filled into a position. */
    data class OrderFilled(
        val side: OrderSide,
        val volume: String,
        val symbol: String,
        val price: String?,
        val digits: Int,
        val positionNumber: Long?,
    ) : TradeMessage

    /** A market order came back unfilled. */
    data class OrderNotFilled(val symbol: String, val status: OrderStatus) : TradeMessage

    /** A non-market order was accepted into the book. */
    data class OrderPlaced(
        val side: OrderSide,
        val type: OrderType,
        val volume: String,
        val symbol: String,
        val price: String?,
        val digits: Int,
        val orderNumber: Long,
    ) : TradeMessage

    /** A position was closed. A non-null [partialVolume] labels it a partial; null = full. */
    data class PositionClosed(
        val number: Long,
        val profit: String,
        val currency: String,
        val partialVolume: String?,
    ) : TradeMessage

    /** A position was closed against an opposite position. */
    data class PositionClosedBy(
        val number: Long,
        val byNumber: Long,
        val profit: String,
        val currency: String,
    ) : TradeMessage

    /** A position's stop-loss / take-profit were set. */
    data class PositionModified(val number: Long) : TradeMessage

    /**
     * The outcome of a close-all sweep: how many positions were [closed], how many
     * [failed], and the optional [reason] of a failure.
     */
    data class PositionsClosed(
        val closed: Int,
        val failed: Int,
        val reason: TradeError?,
    ) : TradeMessage

    /** A pending order was cancelled. */
    data class OrderCancelled(val number: Long) : TradeMessage

    /** A pending order was modified. */
    data class OrderModified(val number: Long) : TradeMessage

    /** A price alert was deleted. */
    data object AlertDeleted : TradeMessage

    /** A price alert was created on [symbol]. */
    data class AlertCreated(val symbol: String) : TradeMessage

    /** A failed mutation, carrying its typed [error]. */
    data class Failed(val error: TradeError) : TradeMessage

    /** "Open an account first" — no client-type account exists yet. */
    data object NoAccountType : TradeMessage

    /** An already-localised literal. */
    data class Plain(val text: String) : TradeMessage

    /**
     * Holds two `of` overloads that Kotlin picks by the type of the first argument: a place-order
     * response or a close-position response.
     */
    companion object {
        /** Map a place-order outcome — market fill, unfilled market, or accepted limit/stop. */
        fun of(response: PlaceOrderResponse, digits: Int): TradeMessage {
            // The order is always read from the response, while the position may be null, so only
            // the position is null-checked below.
            val order = response.order
            val position = response.position
            // Branch order matters, because the first matching condition wins and the filled case
            // must be tested before the plain market check.
            return when {
                // A market order that has a position is reported as filled. Its price is the
                // order's fillPrice, or the position's openPrice when fillPrice is null. For
                // example, a null fillPrice and an openPrice of "1.2345" give a price of "1.2345".
                order.type == OrderType.MARKET && position != null ->
                    OrderFilled(
                        side = order.side,
                        volume = order.volume,
                        symbol = order.symbol,
                        price = order.fillPrice ?: position.openPrice,
                        digits = digits,
                        positionNumber = position.number,
                    )
                // This branch is reached only by a market order with a null position, so the
                // order's status is passed through as the reason it was not filled.
                order.type == OrderType.MARKET ->
                    OrderNotFilled(symbol = order.symbol, status = order.status)
                else ->
                    OrderPlaced(
                        side = order.side,
                        type = order.type,
                        volume = order.volume,
                        symbol = order.symbol,
                        price = order.price,
                        digits = digits,
                        orderNumber = order.number,
                    )
            }
        }

        /** Map a successful close; [requestedVolume] null means a full close. */
        fun of(response: ClosePositionResponse, requestedVolume: String?, currency: String): TradeMessage {
            // The position number shown to the user comes from the returned position, not from the
            // request.
            val number = response.position.number
            // Profit is taken from the closing deal as a string and is never converted to a
            // number.
            val profit = response.deal.profit
            // Drop the partial label when the position's remaining volume is zero —
            // the close took the whole position.
            val partialVolume =
                requestedVolume?.takeIf { response.position.volume.toBigDecimalOrNull()?.signum() != 0 }
            // partialVolume keeps requestedVolume when the remaining volume is nonzero or cannot
            // be parsed as a decimal. For example, a request of "0.5" with "1.5" remaining gives
            // "0.5", while a null request stays null.
            return PositionClosed(number, profit, currency, partialVolume)
        }
    }
}

/** Renders a [TradeMessage] to localized text. */
fun TradeMessage.text(resources: Resources): String = when (this) {
    is TradeMessage.OrderFilled -> resources.getString(
        R.string.trade_msg_order_filled,
        resources.getString(orderTypeRes(side, OrderType.MARKET)),
        TradeFormat.volume(volume),
        symbol,
        TradeFormat.price(price, digits),
        positionNumber?.toString() ?: "—",
    )
    is TradeMessage.OrderPlaced -> resources.getString(
        R.string.trade_msg_order_placed,
        resources.getString(orderTypeRes(side, type)),
        TradeFormat.volume(volume),
        symbol,
        TradeFormat.price(price, digits),
        orderNumber.toString(),
    )
    is TradeMessage.OrderNotFilled -> resources.getString(R.string.trade_msg_order_not_filled, symbol)
    is TradeMessage.PositionClosed -> {
        // The signed profit is formatted once and reused by both the partial-close text and the
        // full-close text.
        val pnl = TradeFormat.signedMoney(profit, currency)
        // A non-null partialVolume selects the partial-close text with the closed volume first.
        // For example, partialVolume 0.5 on position 12 gives that text with the formatted 0.5, 12
        // and the profit. When partialVolume is null, the elvis falls through to the full-close
        // text.
        partialVolume?.let {
            resources.getString(
                R.string.trade_msg_position_partially_closed,
                TradeFormat.volume(it),
                number.toString(),
                pnl,
            )
        } ?: resources.getString(R.string.trade_msg_position_closed, number.toString(), pnl)
    }
    is TradeMessage.PositionClosedBy -> resources.getString(
        R.string.trade_msg_position_closed_by,
        number.toString(),
        byNumber.toString(),
        TradeFormat.signedMoney(profit, currency),
    )
    is TradeMessage.PositionsClosed -> if (failed == 0) {
        // With no failures, only the closed count is shown. For example, closed 3 and failed 0
        // gives the all-closed text with 3.
        resources.getString(R.string.trade_msg_positions_closed, closed)
    } else {
        // Falls back to the generic error text when no reason is given.
        val reasonText = reason?.let { it.describe(resources) }
            ?: resources.getString(R.string.trade_error_unexpected)
        // For example, closed 2, failed 1 and a null reason give the partly-closed text with 2, 1
        // and the generic unexpected-error text.
        resources.getString(R.string.trade_msg_positions_partly_closed, closed, failed, reasonText)
    }
    is TradeMessage.PositionModified -> resources.getString(R.string.trade_msg_position_modified, number.toString())
    is TradeMessage.OrderModified -> resources.getString(R.string.trade_msg_order_modified, number.toString())
    is TradeMessage.OrderCancelled -> resources.getString(R.string.trade_msg_order_cancelled, number.toString())
    is TradeMessage.AlertCreated -> resources.getString(R.string.trade_msg_alert_created, symbol)
    // Object variants carry no data, so they match by equality without is and always map to fixed
    // text.
    TradeMessage.AlertDeleted -> resources.getString(R.string.trade_msg_alert_deleted)
    is TradeMessage.Plain -> text
    is TradeMessage.AccountCreated -> resources.getString(
        if (type == AccountType.DEMO) R.string.trade_msg_demo_account_created
        else R.string.trade_msg_real_account_created,
        number.toString(),
    )
    // Fixed text with no arguments, like the other object variants.
    TradeMessage.DemoToppedUp -> resources.getString(R.string.trade_msg_demo_topped_up)
    is TradeMessage.LeverageChanged -> resources.getString(
        R.string.trade_msg_leverage_changed, accountNumber.toString(), TradeFormat.leverage(leverage),
    )
    // Fixed text with no arguments for the case where no account type is available.
    TradeMessage.NoAccountType -> resources.getString(R.string.trade_msg_no_account_type)
    is TradeMessage.Failed -> error.describe(resources)
}
