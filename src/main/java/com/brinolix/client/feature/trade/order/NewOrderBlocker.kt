/*
 * Names the conditions that stop a new order from being placed, one per value.
 */
package com.brinolix.client.feature.trade.order

/** Reasons a new order can't go ahead. */
enum class NewOrderBlocker {
    LOADING, ACCOUNT_BLOCKED, CLOSE_ONLY, NO_QUOTE, MARKET_CLOSED, INVALID_INPUT,
    /** The preview of the order was rejected. */
    PREVIEW_REJECTED,
}
