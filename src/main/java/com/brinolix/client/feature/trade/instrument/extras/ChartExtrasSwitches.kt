/*
 * Two flags that turn the trade history and economic event chart extras on or off.
 */
package com.brinolix.client.feature.trade.instrument.extras

data class ChartExtrasSwitches(val tradeHistory: Boolean, val economicEvents: Boolean)
