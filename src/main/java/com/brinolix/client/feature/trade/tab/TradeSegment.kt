package com.brinolix.client.feature.trade.tab

/**
 * Активный сегмент вкладки Trade.
 */
enum class TradeSegment { QUOTES, TRADES, HISTORY }
