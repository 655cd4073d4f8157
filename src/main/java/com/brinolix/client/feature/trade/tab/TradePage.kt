package com.brinolix.client.feature.trade.tab

/** The trade tab's four pages. */
enum class TradePage { PRO_QUOTES, PRO_TRADE, PRO_HISTORY, PRO_MENU }
