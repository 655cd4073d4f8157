/*
 * Turns every trade message variant into user-facing text by picking a string resource and
 * formatting its arguments with TradeFormat, while failures defer to the error's own describe.
 * Filled orders are always labelled with the side's market order type, and placed orders use their
 * own type. A filled order with no position number shows a dash in its place. The when is
 * exhaustive, so adding a variant requires adding a branch here.
 */
package com.brinolix.client.feature.trade.ui

import android.content.res.Resources
import com.brinolix.client.core.model.AccountType
import com.brinolix.client.core.model.OrderType
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.format.TradeFormat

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
