/*
 * Holds fixed string keys that all share a "practice_" prefix, with separate keys for the trade
 * bar, lot card and open trades, and for the order ticket's protection and confirm controls.
 */
package com.brinolix.client.feature.trade.tutorial

/**
 * Tag keys for the UI elements the tutorial points at.
 */
object PracticeTargets {
    const val TRADE_BAR = "practice_trade_bar"
    const val LOT_CARD = "practice_lot_card"
    const val OPEN_TRADES = "practice_open_trades"
    const val POSITION_CLOSE = "practice_position_close"
    const val TICKET_PROTECTION = "practice_ticket_protection"
    const val TICKET_CONFIRM = "practice_ticket_confirm"
}
