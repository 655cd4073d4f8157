/*
 * Maps each trade action, together with the user's settings and the order's volume and account, to
 * the kind of confirmation the UI must show before acting. decide dispatches on the action, and
 * most cases depend on a single flag. The two volume-sensitive cases go to tradeBar and ticket,
 * which compare context.volume with context.defaultVolume. Nothing is stored, so the same inputs
 * always give the same answer.
 */
package com.brinolix.client.feature.trade.domain

import com.brinolix.client.core.model.AccountType
import java.math.BigDecimal

/**
 * Единственная точка правды «нужен ли confirm для конкретного действия». Всё, что зависит от
 * настроек, решается входом [ConfirmContext]: One-tap, chartTradeConfirmation, quickClosing.
 */
object ConfirmPolicy {

    /**
     * Окно после первого тапа, в которое повторный тап того же действия считается подтверждением.
     */
    const val TAP_AGAIN_WINDOW_MS: Long = 3_000L

    /**
     * Во сколько раз объём на реальном счёте должен превышать обычный, чтобы потребовался
     * повторный тап.
     */
    val TAP_AGAIN_FACTOR: BigDecimal = BigDecimal.TEN

    /**
     * Решить, какое подтверждение нужно для [action] при [context]. Чистая функция, без
     * побочных эффектов.
     */
    fun decide(action: TradeAction, context: ConfirmContext): Confirmation = when (action) {
        TradeAction.TRADE_BAR -> tradeBar(context)
        TradeAction.TICKET_CONFIRM -> ticket(context)

        TradeAction.CHART_DRAG_LEVEL -> if (context.chartTradeConfirmation) {
            Confirmation.CONFIRM_CHIP
        } else {
            Confirmation.NONE
        }
        TradeAction.CHART_CLOSE -> if (context.chartTradeConfirmation) {
            Confirmation.OPEN_SHEET
        } else {
            Confirmation.NONE
        }
        // Перетаскивание алерта: всегда Undo, даже при chartTradeConfirmation=OFF.
        TradeAction.CHART_DRAG_ALERT -> Confirmation.UNDO
        // With quickClosing on, closing a position or cancelling an order runs at once; otherwise
        // a dialog asks first.
        TradeAction.CLOSE_POSITION, TradeAction.CANCEL_ORDER -> if (context.quickClosing) {
            Confirmation.NONE
        } else {
            Confirmation.DIALOG
        }

        TradeAction.PARTIAL_CLOSE -> Confirmation.NONE
        // Reverse всегда через диалог.
        TradeAction.REVERSE -> Confirmation.DIALOG
        TradeAction.CLOSE_ALL -> Confirmation.CLOSE_ALL_SHEET

        TradeAction.PLUS_MENU_ORDER -> Confirmation.OPEN_TICKET
        // The row close button follows quickClosing, while the row cancel button always opens the
        // sheet whatever the settings.
        TradeAction.ROW_CLOSE_BUTTON -> if (context.quickClosing) Confirmation.NONE else Confirmation.OPEN_SHEET
        TradeAction.ROW_CANCEL_BUTTON -> Confirmation.OPEN_SHEET
    }

    // One-tap OFF → Ticket; One-tap ON → спросить, только если объём выше обычного и ещё не подтверждён.
    private fun tradeBar(context: ConfirmContext): Confirmation {
        // With one-tap off the trade bar never trades directly and only opens the ticket, whatever
        // the volume.
        if (!context.oneTapTrading) return Confirmation.OPEN_TICKET
        // A missing volume or default volume means there is nothing to compare, so no prompt is
        // shown.
        val volume = context.volume ?: return Confirmation.NONE
        val defaultVolume = context.defaultVolume ?: return Confirmation.NONE
        // Example: volume 0.5 against default 0.1, not yet confirmed, gives ASK_ABOVE_DEFAULT, and
        // after confirmation gives NONE; a volume equal to the default gives NONE because the
        // comparison is strict.
        return if (volume > defaultVolume && !context.aboveDefaultConfirmed) {
            Confirmation.ASK_ABOVE_DEFAULT
        } else {
            Confirmation.NONE
        }
    }

    // Только реальный счёт: повторный тап, если объём не меньше обычного × TAP_AGAIN_FACTOR.
    private fun ticket(context: ConfirmContext): Confirmation {
        // Any account type other than REAL never asks for a repeated tap.
        if (context.accountType != AccountType.REAL) return Confirmation.NONE
        val volume = context.volume ?: return Confirmation.NONE
        // A zero or negative default is treated as absent; otherwise 0 × 10 = 0 and every volume
        // would reach the threshold.
        val defaultVolume = context.defaultVolume?.takeIf { it.signum() > 0 } ?: return Confirmation.NONE
        // Example: default 0.1 gives a threshold of 1.0, so 1.00 gives TAP_AGAIN (BigDecimal
        // comparison ignores scale) and 0.99 gives NONE.
        return if (volume >= defaultVolume.multiply(TAP_AGAIN_FACTOR)) Confirmation.TAP_AGAIN else Confirmation.NONE
    }
}
