/*
 * Builds the trade tab label from an account summary. The mode-based of picks no label, the profit
 * view or the balance view, and the single-argument of does the formatting. Open positions give a
 * signed floating profit with a tick direction; otherwise the balance is shown. An unparseable
 * amount returns null instead of a zero label.
 */
package com.brinolix.client.feature.trade.domain

import com.brinolix.client.core.model.AccountSummaryDto
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * Надпись кнопки «Торговля»: при открытых позициях — плавающая прибыль/убыток со знаком,
 * без позиций — баланс.
 *
 * [isProfit] — показывается ли финрезультат, [direction] — направление изменения числа.
 */
data class ProTradeLabel(
    val text: String,
    val isProfit: Boolean,
    val direction: TickDirection,
) {
    companion object {
        /**
         * Надпись по режиму [TradeTabLabelMode]: текст (без числа), текущий финрез или баланс.
         * BALANCE берёт ту же сводку, только с обнулёнными позициями.
         */
        fun of(summary: AccountSummaryDto?, mode: TradeTabLabelMode): ProTradeLabel? = when (mode) {
            TradeTabLabelMode.TEXT -> null
            TradeTabLabelMode.PNL -> of(summary)
            // Zeroing openPositions on a copy forces the balance branch without duplicating its
            // formatting. A null summary stays null.
            TradeTabLabelMode.BALANCE ->
                summary?.let { of(it.copy(openPositions = 0)) }
        }

        /** Чистая функция над сводкой счёта — `null`, пока она не пришла. */
        fun of(summary: AccountSummaryDto?): ProTradeLabel? {
            if (summary == null) return null
            return if (summary.openPositions > 0) {
                // Плавающая прибыль по позиции. Пустое/битое поле — числа пока нет, не «0,00».
                val pnl = summary.floatingPnl.toBigDecimalOrNull() ?: return null
                // Sign and direction come from the rounded value, so a profit of 0.004 shows as
                // 0.00 with no sign and direction NONE.
                val v = pnl.setScale(2, RoundingMode.HALF_UP)
                val direction = when (v.signum()) {
                    1 -> TickDirection.UP
                    -1 -> TickDirection.DOWN
                    else -> TickDirection.NONE
                }
                val sign = when (v.signum()) {
                    1 -> "+"
                    -1 -> MINUS
                    else -> ""
                }
                // Example: a pnl of -1234.5 becomes −1,234.50 with direction DOWN.
                ProTradeLabel("$sign${amount(v.abs())}", isProfit = true, direction = direction)
            } else {
                // Баланс: абсолютное значение, «−» только для отрицательного.
                val balance = summary.balance.toBigDecimalOrNull() ?: return null
                val v = balance.setScale(2, RoundingMode.HALF_UP)
                // Unlike the profit branch, a positive balance gets no plus sign.
                val sign = if (v.signum() < 0) MINUS else ""
                ProTradeLabel("$sign${amount(v.abs())}", isProfit = false, direction = TickDirection.NONE)
            }
        }

        /**
         * Fixed US symbols give comma grouping and a dot decimal whatever the device locale. A new
         * formatter is created on each call.
         */
        private fun amount(value: BigDecimal): String =
            DecimalFormat("#,##0.00", DecimalFormatSymbols(Locale.US)).format(value)

        private const val MINUS = "−"
    }
}
