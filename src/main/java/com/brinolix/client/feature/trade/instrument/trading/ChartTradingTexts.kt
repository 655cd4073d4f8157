/*
 * Turns chart-trading states into user-facing text: order sides and types, protective levels,
 * price alerts, drag warnings and action labels. Labels and templates come from the application
 * resources through one private helper, while numbers are handed to TradeFormat. Composite texts
 * reuse the simple ones, so a wording change to a label reaches every template that embeds it. The
 * class holds no state besides the context, so calls may come in any order. Members declared
 * without override are not part of either interface and need the concrete class.
 */
package com.brinolix.client.feature.trade.instrument.trading

import android.content.Context
import androidx.annotation.StringRes
import com.brinolix.client.core.model.OrderSide
import com.brinolix.client.core.model.OrderType
import com.brinolix.client.core.model.PriceAlertCondition
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.data.TradeError
import com.brinolix.client.feature.trade.format.TradeFormat
import com.brinolix.client.feature.trade.ui.describe
import com.brinolix.client.feature.trade.ui.orderTypeRes
import dagger.hilt.android.qualifiers.ApplicationContext
import java.math.BigDecimal
import javax.inject.Inject

/**
 * The trading layer's labels and announcements, resolved from the application context.
 *
 * Implements both [OverlayTexts] and [DragTexts], so the overlay and the gestures read the very same strings.
 */
class ChartTradingTexts @Inject constructor(
    @param:ApplicationContext private val context: Context,
) : OverlayTexts, DragTexts {

    /**
     * Spreads args as format arguments, so they fill the template's placeholders in the order
     * given.
     */
    private fun string(@StringRes id: Int, vararg args: Any): String = context.resources.getString(id, *args)

    override fun side(side: OrderSide): String =
        if (side == OrderSide.BUY) string(R.string.trade_side_buy) else string(R.string.trade_side_sell)

    /**
     * The resource id is picked by orderTypeRes from both side and type, so each pair can map to
     * its own label.
     */
    override fun orderType(side: OrderSide, type: OrderType): String = string(orderTypeRes(side, type))

    /** The short label for a protective level. */
    override fun level(kind: LevelKind): String =
        if (kind == LevelKind.STOP_LOSS) string(R.string.trade_chart_sl) else string(R.string.trade_chart_tp)

    /**
     * Any condition other than ABOVE falls through to the below wording.
     */
    override fun alert(condition: PriceAlertCondition, price: String): String =
        if (condition == PriceAlertCondition.ABOVE) {
            string(R.string.trade_chart_alert_above, price)
        } else {
            string(R.string.trade_chart_alert_below, price)
        }

    override fun pipsAway(pips: String): String = string(R.string.trade_pips_away, pips)

    /**
     * toPlainString keeps scientific notation out of the text, e.g. BigDecimal("1E+2") is passed
     * as "100".
     */
    override fun signedMoney(amount: BigDecimal, currency: String): String =
        TradeFormat.signedMoney(amount.toPlainString(), currency)

    override fun volume(lots: String): String = TradeFormat.volume(lots)

    override fun price(value: BigDecimal, digits: Int): String = TradeFormat.price(value, digits)

    override fun pips(distance: BigDecimal, pipSize: BigDecimal): String = TradeFormat.pips(distance, pipSize)

    /**
     * Shares the trade_chart_level_at template with orderAt; only the first argument differs, the
     * level label here.
     */
    override fun levelAt(kind: LevelKind, price: String): String = string(R.string.trade_chart_level_at, level(kind), price)

    override fun orderAt(side: OrderSide, type: OrderType, price: String): String = string(R.string.trade_chart_level_at, orderType(side, type), price)

    override fun alertAt(price: String): String = string(R.string.trade_chart_alert_at, price)

    override fun pips(pips: String): String = string(R.string.trade_pips, pips)

    override fun tooClose(pips: String): String = string(R.string.trade_chart_too_close, pips)

    override fun wrongSide(target: DragTarget, bound: String, below: Boolean): String {
        // Only a pending trigger has a side and type to name; any other target leaves label null.
        val label = (target as? DragTarget.PendingTrigger)?.let { orderType(it.side, it.type) }
        return if (label != null) {
            // Names the order, e.g. its order-type label and the bound, with below choosing the
            // stay-below wording.
            string(if (below) R.string.trade_chart_stay_below else R.string.trade_chart_stay_above, label, bound)
        } else {
            // Without an order label the message carries only the bound.
            string(if (below) R.string.trade_chart_must_stay_below else R.string.trade_chart_must_stay_above, bound)
        }
    }

    override fun noMarket(): String = string(R.string.trade_chart_waiting_price)

    fun set(what: String): String = string(R.string.trade_chart_set, what)

    fun moveOrder(what: String): String = string(R.string.trade_chart_move_order, what)

    fun moveAlert(price: String): String = string(R.string.trade_chart_move_alert, price)

    /**
     * Embeds the same short SL or TP label that level returns.
     */
    fun removeLevel(kind: LevelKind): String = string(R.string.trade_chart_remove_level, level(kind))

    fun deleteAlert(price: String): String = string(R.string.trade_chart_delete_alert, price)

    fun confirm(): String = string(R.string.trade_chart_confirm)

    fun cancel(): String = string(R.string.trade_chart_cancel)

    fun gone(): String = string(R.string.trade_chart_gone)

    fun changed(): String = string(R.string.trade_chart_changed)

    fun tradingBlocked(): String = string(R.string.trade_chart_trading_blocked)

    fun alertMoved(price: String): String = string(R.string.trade_chart_alert_moved, price)

    fun busy(): String = string(R.string.trade_chart_busy)

    /**
     * Error text is built by describe from the resources, not from a single template here.
     */
    fun error(error: TradeError): String = error.describe(context.resources)
}
