/*
 * A plain enum of trade-related actions with no fields or methods, so each constant is identified
 * only by its name and ordinal.
 */
package com.brinolix.client.feature.trade.domain

enum class TradeAction {
    TRADE_BAR,
    TICKET_CONFIRM,
    CHART_DRAG_LEVEL,
    CHART_DRAG_ALERT,
    CLOSE_POSITION,
    PARTIAL_CLOSE,
    REVERSE,
    CLOSE_ALL,
    CANCEL_ORDER,
    PLUS_MENU_ORDER,
    CHART_CLOSE,
    ROW_CLOSE_BUTTON,
    ROW_CANCEL_BUTTON,
}
