/*
 * Builds and recognizes channel names: three fixed channels plus prefixed per-symbol quote
 * channels and per-account channels.
 */
package com.brinolix.client.core.model.ws

object WsChannels {
    const val WALLET = "wallet"
    const val SUPPORT = "support"
    const val NOTIFICATIONS = "notifications"

    /**
     * The symbol is uppercased, so quotes("eurusd") yields "quotes:EURUSD"; account ids are used
     * unchanged.
     */
    fun quotes(symbol: String): String = "$QUOTES_PREFIX${symbol.uppercase()}"
    fun account(tradingAccountId: String): String = "$ACCOUNT_PREFIX$tradingAccountId"

    fun isQuotes(channel: String): Boolean = channel.startsWith(QUOTES_PREFIX)
    fun isAccount(channel: String): Boolean = channel.startsWith(ACCOUNT_PREFIX)

    private const val QUOTES_PREFIX = "quotes:"
    private const val ACCOUNT_PREFIX = "account:"
}
