/*
 * Builds the user-facing strings for trade markers and event overlays from app resources. One
 * injected instance serves both MarkerTexts and EventTexts. Volumes, prices and money go through
 * TradeFormat. Every timestamp goes through time, which uses the device's locale and time zone.
 * Each public method picks a resource and passes its arguments in the order that resource's
 * placeholders expect.
 */
package com.brinolix.client.feature.trade.instrument.extras

import android.content.Context
import com.brinolix.client.core.model.EventImpact
import com.brinolix.client.core.model.OrderSide
import com.brinolix.client.core.model.TradeReason
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.format.TradeFormat
import com.brinolix.client.feature.trade.instrument.trading.MarkerTexts
import dagger.hilt.android.qualifiers.ApplicationContext
import java.math.BigDecimal
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import javax.inject.Inject

class ChartExtrasTexts @Inject constructor(
    @ApplicationContext private val context: Context,
) : MarkerTexts, EventTexts {

    /**
     * Formats the resource with positional arguments, so the order of the arguments must match the
     * format string.
     */
    private fun string(id: Int, vararg args: Any): String =
        context.resources.getString(id, *args)

    private fun side(side: OrderSide): String =
        string(if (side == OrderSide.BUY) R.string.trade_side_buy else R.string.trade_side_sell)

    /**
     * The arguments are side, formatted volume, price and time, in that order.
     */
    override fun opened(side: OrderSide, volume: String, price: String, time: Instant): String =
        string(R.string.trade_marker_open, side(side), TradeFormat.volume(volume), price, time(time))

    override fun closed(
        positionSide: OrderSide,
        volume: String,
        price: String,
        profit: BigDecimal,
        currency: String,
        reason: TradeReason,
        time: Instant,
    ): String {
        // toPlainString avoids exponent notation, so a profit of 1E+3 is passed as "1000".
        val result = TradeFormat.signedMoney(profit.toPlainString(), currency)
        // A CLIENT close has no label and uses the shorter close string. Every other reason
        // selects the variant that takes an extra reason argument.
        val reasonLabel = when (reason) {
            TradeReason.CLIENT -> null
            TradeReason.STOP_LOSS -> string(R.string.trade_reason_stop_loss)
            TradeReason.TAKE_PROFIT -> string(R.string.trade_reason_take_profit)
            TradeReason.STOP_OUT -> string(R.string.trade_reason_stop_out)
            TradeReason.ADMIN -> string(R.string.trade_reason_admin)
        }
        val volumeLabel = TradeFormat.volume(volume)
        return if (reasonLabel == null) {
            string(R.string.trade_marker_close, side(positionSide), volumeLabel, price, result)
        } else {
            string(R.string.trade_marker_close_reason, side(positionSide), volumeLabel, price, result, reasonLabel)
        }
    }

    /**
     * Delegates directly to TradeFormat and rounds to the given number of digits.
     */
    override fun price(value: BigDecimal, digits: Int): String = TradeFormat.price(value, digits)

    override fun result(profit: BigDecimal, currency: String): String =
        string(R.string.trade_marker_result, TradeFormat.signedMoney(profit.toPlainString(), currency))

    /**
     * Builds a new formatter on every call, showing day, short month and 24-hour time in the
     * device zone.
     */
    override fun time(time: Instant): String =
        DateTimeFormatter.ofPattern("d MMM HH:mm", Locale.getDefault()).withZone(ZoneId.systemDefault()).format(time)

    override fun whenAndImpact(time: Instant, currency: String?, impact: EventImpact): String {
        val impactLabel = string(
            when (impact) {
                EventImpact.HIGH -> R.string.trade_event_impact_high
                EventImpact.MEDIUM -> R.string.trade_event_impact_medium
                EventImpact.LOW -> R.string.trade_event_impact_low
            },
        )
        // A blank currency counts as missing and selects the string without a currency.
        val currencyCode = currency?.trim()?.takeIf { it.isNotEmpty() }
        return if (currencyCode == null) {
            string(R.string.trade_event_when_no_currency, time(time), impactLabel)
        } else {
            string(R.string.trade_event_when, time(time), currencyCode, impactLabel)
        }
    }

    override fun values(actual: String?, forecast: String?, previous: String?): String {
        // A null value, which includes a blank value already dropped by withUnit, shows as the
        // no-value placeholder.
        val empty = string(R.string.trade_event_no_value)
        return string(R.string.trade_event_values, actual ?: empty, forecast ?: empty, previous ?: empty)
    }
}
