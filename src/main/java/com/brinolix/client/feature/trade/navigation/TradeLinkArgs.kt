/*
 * Compile-time string constants, so code that writes and code that reads link arguments use
 * matching keys.
 */
package com.brinolix.client.feature.trade.navigation

/**
 * Argument keys used by trade navigation links.
 */
object TradeLinkArgs {
    const val ACCOUNT_ID = "accountId"
    const val ORDER_ID = "orderId"
    const val POSITION_ID = "positionId"
    const val OPEN_REAL_ACCOUNT = "openRealAccount"
}
